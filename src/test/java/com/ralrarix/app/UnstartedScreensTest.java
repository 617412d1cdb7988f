/*
 * Starts screens directly from an Intent holding the extras each reads, lets the test server's
 * replies arrive, then checks their lists, pickers and results. start builds and settles a screen,
 * opened builds whatever screen another one started last, and pick and back chain a picker: tap
 * the caller's row, open the picker, tap an item, then hand the picker's result back with
 * receiveResult, since screens built separately exchange no results by themselves. Some tests
 * change server data or ConnUtil.SERVICE_URL, or read static fields such as
 * ObjectUtils.messageFragment and MyApplication's order fragments, which are only filled once the
 * screen owning them has started.
 */
package com.ralrarix.app;

import static com.ralrarix.server.ShopServer.find;
import static com.ralrarix.server.ShopServer.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrarix.app.adapter.MenuAdapter;
import com.ralrarix.app.bean.FiltrateSelect;
import com.ralrarix.app.bean.Goods;
import com.ralrarix.app.bean.MenuBan;
import com.ralrarix.app.bean.MotoTypeBean;
import com.ralrarix.app.bean.ProvinceCity;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.gson.bean.SimpleBean;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.ObjectUtils;
import com.ralrarix.server.ShopServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first-commit screens that nothing starts, each started by the Intent it reads. */
public class UnstartedScreensTest extends AppTest {
	/** Starts c with the extras given as name, value pairs, and lets its first replies arrive. */
	static <T extends Activity> T start(Class<T> c, Object... extras) throws InterruptedException {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// Extras come in name, value pairs: an odd count throws ArrayIndexOutOfBoundsException,
		// and a name that isn't a String or a value that isn't Serializable throws
		// ClassCastException.
		for (int k = 0; k < extras.length; k += 2) i.putExtra((String) extras[k], (Serializable) extras[k + 1]);
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	/** Clicks row pos of a list or grid as the user would. */
	static void tapItem(AdapterView<?> v, int pos) { v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos); }

	/**
	 * Finds the message with the given id in the user's server messages; it is null once the
	 * message is deleted, which the history test relies on.
	 */
	JsonObject message(String userid, String id) { return find(list(server.user(userid), "messages"), "id", id); }

	@Test
	public void inboxListsUnreadMessagesAndOpensOne() throws Exception {
		MessageActivity guest = start(MessageActivity.class);
		assertEquals("消息", text(guest, R.id.topbar_title));
		// Logged out, the inbox shows its empty layout.
		assertEquals(View.VISIBLE, guest.findViewById(R.id.layout_null).getVisibility());

		loginAs("13800000001");
		MessageActivity inbox = start(MessageActivity.class);
		// The title carries the unread count, 2.
		assertEquals("消息(2)", text(inbox, R.id.topbar_title));
		ListView list = inbox.findViewById(R.id.activity_msg_list);
		tapItem(list, 1); // the older one, a system message
		settle();
		Intent open = shadowOf(inbox).getNextStartedActivity();
		assertEquals(MessageSystemDetilActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("msgid"));
		// Opening a message removes it from the unread list: 2 rows become 1.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, message("1", "1").get("read").getAsInt());
		tapItem(list, 0); // a goods message opens its goods
		settle();
		// A goods message opens the goods detail; opened builds it so its name can be read.
		assertEquals("LED大灯总成", text(opened(inbox), R.id.name));
		// After both are opened the list is empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void historyDeletesOneMessageThenATabsAll() throws Exception {
		loginAs("13800000001");
		MessageHistoryActivity history = start(MessageHistoryActivity.class);
		// Delete mode must be on before a row's delete button acts.
		history.findViewById(R.id.title_update).performClick(); // delete mode
		// Each tab's fragment is registered in ObjectUtils.messageFragment under a key; key "0"
		// holds the tab shown first.
		ListView promos = ObjectUtils.messageFragment.get("0").getView().findViewById(R.id.list_message);
		assertEquals(1, promos.getAdapter().getCount());
		// The delete button is on a fresh row view from the adapter; the deletion only goes ahead
		// once the dialog's confirm button is tapped.
		promos.getAdapter().getView(0, null, promos).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertEquals(0, promos.getAdapter().getCount());
		// Message 4 is removed from the server as well as from the list.
		assertNull(message("1", "4"));

		history.findViewById(R.id.logistics_layout).performClick();
		settle();
		// The tab's fragment is read only after its tab was opened, under key "4".
		View logistics = ObjectUtils.messageFragment.get("4").getView();
		tapItem((ListView) logistics.findViewById(R.id.list_message), 0);
		// Tapping a row of this tab opens its order, passing the order id.
		assertEquals("201601020003", shadowOf(history).getNextStartedActivity().getStringExtra("orderid"));
		// This button deletes every message of the tab, again after confirmation.
		logistics.findViewById(R.id.adddelete_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertNull(message("1", "3"));
		assertEquals(0, ((ListView) logistics.findViewById(R.id.list_message)).getAdapter().getCount());
		assertNotNull(message("1", "1")); // unread ones stay
	}

	@Test
	public void promotionListsTheActivitysGoodsAndAddsOneToTheCart() throws Exception {
		// The tag extra picks which promotion's goods are listed.
		SalesPromotionActivity sale = start(SalesPromotionActivity.class, "tag", "spring");
		ListView goods = sale.findViewById(R.id.goodslist);
		assertEquals(3, goods.getAdapter().getCount());
		tapItem(goods, 1);
		Intent open = shadowOf(sale).getNextStartedActivity();
		assertEquals(GoodsDetilsActivity.class.getName(), open.getComponent().getClassName());
		// Row 1 is goods 5004, passed on as goodsid.
		assertEquals("5004", open.getStringExtra("goodsid"));
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.add_shopping_layout).performClick();
		// Adding row 0 to the cart puts one item into the stored cart.
		assertEquals(1, new ShoppingCartSupport(sale).getAllShoppingCartCount());

		SalesPromotionActivity none = start(SalesPromotionActivity.class, "tag", "none");
		// A tag with no goods shows the empty layout.
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_list_null).getVisibility());
	}

	@Test
	public void consignmentDetailShowsItsContactAndGoodsToItsSellerOnly() throws Exception {
		loginAs("13800000002");
		// The second account is the seller of consignment 1, so it sees the record's contact and
		// address.
		CattlePenMyDetilsActivity mine = start(CattlePenMyDetilsActivity.class, "toSellId", "1");
		assertEquals("李四", text(mine, R.id.cattlepenmydetil_name_text));
		assertEquals("浙江省杭州市西湖区", text(mine, R.id.cattlepenmydetil_addres_province));
		ListView goods = mine.findViewById(R.id.cattlepenmydetil_listview);
		assertEquals(2, goods.getAdapter().getCount());
		View row = goods.getAdapter().getView(0, null, goods);
		// Each goods row shows its stock with a label.
		assertEquals("库存 3", ((TextView) row.findViewById(R.id.hnum)).getText().toString());

		loginAs("13800000001");
		CattlePenMyDetilsActivity other = start(CattlePenMyDetilsActivity.class, "toSellId", "1");
		// Another account gets the error panel instead of the details.
		assertEquals(View.VISIBLE, other.findViewById(R.id.setting_network).getVisibility());
	}

	@Test
	public void cabinetPicksACityThenItsArea() throws Exception {
		CowCabinetActivity cabinet = start(CowCabinetActivity.class);
		GridView cities = cabinet.findViewById(R.id.gv1), areas = cabinet.findViewById(R.id.gv2);
		assertEquals(2, cities.getAdapter().getCount());
		// The city is picked through the text view of a fresh cell, and the reply is awaited
		// before the area grid is read.
		cities.getAdapter().getView(0, null, cities).findViewById(R.id.tv).performClick();
		settle();
		assertEquals(View.VISIBLE, cabinet.findViewById(R.id.soapRela).getVisibility());
		// Item 1 of the area grid is a ProvinceCity whose name is checked.
		assertEquals("余杭区", ((ProvinceCity) areas.getAdapter().getItem(1)).getName());
	}

	@Test
	public void filterPicksADisplacementThenAYearOfIt() throws Exception {
		Filtrates2Activity filter = start(Filtrates2Activity.class, "type", 1);
		// type 1 shows the motorcycle rows from the start.
		assertEquals(View.VISIBLE, filter.findViewById(R.id.motorcycle_layout).getVisibility());
		// The displacement picker lists five rows; row 0 is chosen.
		FiltrateOtherActivity outs = pick(filter, R.id.displacement, 5, 0);
		assertEquals("150cc", text(filter, R.id.displacement_name));
		// The picker's title names the field being picked.
		assertEquals("排量", text(outs, R.id.topbar_title));
		// The year picker lists two rows; row 1 is chosen.
		pick(filter, R.id.year, 2, 1);
		assertEquals("2016款", text(filter, R.id.year_name));
		filter.findViewById(R.id.confirm).performClick();
		// Confirming sets a result Intent with the chosen ids in a FiltrateSelect under
		// "filtrateselects".
		FiltrateSelect chosen = (FiltrateSelect) shadowOf(filter).getResultIntent().getSerializableExtra("filtrateselects");
		assertEquals("321", chosen.getDisplacementid());
		assertEquals("332", chosen.getYearid());
		// Reset brings the labels back to their "all" defaults.
		filter.findViewById(R.id.reset).performClick();
		assertEquals("所有排量", text(filter, R.id.displacement_name));
	}

	/** Taps the filter screen's row, checks the picker it opens lists rows and taps row pos; the pick goes back. */
	static FiltrateOtherActivity pick(Activity filter, int row, int rows, int pos) throws Exception {
		filter.findViewById(row).performClick();
		// The cast throws ClassCastException if the row opened some other screen.
		FiltrateOtherActivity picker = (FiltrateOtherActivity) opened(filter);
		ListView list = picker.findViewById(R.id.activity_filrf_listview);
		assertEquals(rows, list.getAdapter().getCount());
		tapItem(list, pos);
		// The picker must already have finished itself after the tap; back checks that.
		back(filter, picker);
		return picker;
	}

	/** Opens the screen that from started last, as the system would, and lets its first replies arrive. */
	static Activity opened(Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The class is loaded by name from the started Intent; the cast to an Activity class is
		// unchecked.
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		settle();
		return a;
	}

	/** Hands the result of the closed picker back to the screen that started it. */
	static void back(Activity from, Activity picker) {
		// A picker that didn't finish is an error here.
		assertEquals(true, picker.isFinishing());
		// The picker's own Intent is the one its caller started for a result, so the shadow can
		// match it to the pending request and call onActivityResult with the code, and data, the
		// picker set.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void filterPicksAKindItsPartBrandAVehicleAndASeries() throws Exception {
		Filtrates2Activity filter = start(Filtrates2Activity.class, "type", 0);
		// type 0 hides the motorcycle rows until the chosen kind needs them.
		assertEquals(View.GONE, filter.findViewById(R.id.motorcycle_layout).getVisibility());
		filter.findViewById(R.id.parts_type).performClick();
		FiltrateOtherActivity kinds = (FiltrateOtherActivity) opened(filter);
		ListView list = kinds.findViewById(R.id.activity_filrf_listview);
		assertEquals(7, list.getAdapter().getCount()); // both classes
		tapItem(list, 0); // 大灯 unfolds its sub-kinds
		// After the tap unfolds row 0, a fresh view of that row holds its sub-kind buttons; the
		// first child is picked.
		ViewGroup subs = list.getAdapter().getView(0, null, list).findViewById(R.id.brand_layout);
		subs.getChildAt(0).performClick();
		back(filter, kinds);
		// The label joins kind and sub-kind with two spaces.
		assertEquals("大灯  LED大灯", text(filter, R.id.parts_type_name));
		assertEquals(View.VISIBLE, filter.findViewById(R.id.motorcycle_layout).getVisibility()); // an accident part

		// The part brand picker lists one row, which is chosen.
		pick(filter, R.id.brand_type, 1, 0);
		assertEquals("金盾", text(filter, R.id.brand_type_name));
		filter.findViewById(R.id.motorcycle_type).performClick();
		FiltrateMotorcycleActivity cars = (FiltrateMotorcycleActivity) opened(filter);
		ListView brands = cars.findViewById(R.id.paixu_list);
		// Three vehicle brands are listed; the first is picked.
		assertEquals(3, brands.getAdapter().getCount());
		tapItem(brands, 0);
		back(filter, cars);
		assertEquals("飞鹰", text(filter, R.id.motorcycle_type_name));
		// The series picker lists two rows; row 1 is chosen.
		pick(filter, R.id.vehicle_tie, 2, 1);
		assertEquals("FY250", text(filter, R.id.vehicle_tie_name));
		filter.findViewById(R.id.confirm).performClick();
		FiltrateSelect chosen = (FiltrateSelect) shadowOf(filter).getResultIntent().getSerializableExtra("filtrateselects");
		// Entry 2 of the chosen list holds the sub-kind's id.
		assertEquals("2001", chosen.getList().get(2).get("kindid"));
		assertEquals("401", chosen.getBrand_typeid());
		assertEquals("301", chosen.getMotorcycle_typeid());
		assertEquals("312", chosen.getVehicle_tieid());
	}

	@Test
	public void modelYearsListTheSeriesYearsAndOpenItsGoods() throws Exception {
		MotoTypeBean brand = new MotoTypeBean();
		brand.setMotoId("301");
		brand.setMotoName("飞鹰");
		// The brand travels as a serialized MotoTypeBean in "cb", the series id and name as plain
		// strings.
		MotorcycleTypeYearActivity years = start(MotorcycleTypeYearActivity.class, "cb", brand, "mrandid", "311", "mrandname", "FY150");
		ListView list = years.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		tapItem(list, 1);
		Intent open = shadowOf(years).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), open.getComponent().getClassName());
		// The chosen year opens the goods list for the series, passing the series id as carid.
		assertEquals("311", open.getStringExtra("carid"));
		assertEquals("FY150", open.getStringExtra("carseries"));
		GoodsListActivity goods = Robolectric.buildActivity(GoodsListActivity.class, open).setup().get();
		passTime(300); // the list asks 300 ms after it opens
		settle();
		ListView found = goods.findViewById(R.id.goodslist);
		// The first goods item sits right after the list's headers.
		assertEquals("LED大灯总成", ((Goods) found.getItemAtPosition(found.getHeaderViewsCount())).getName());
	}

	@Test
	public void imagePagerOpensAtTheImageGivenAndLoadsIt() throws Exception {
		// The first path is empty and the second points to an image on the test server, so only
		// one page can load its image.
		ArrayList<String> images = new ArrayList<String>(Arrays.asList("", ConnUtil.SERVICE_URL + "img/goods5001.png"));
		GoodsDetilsImage2Activity viewer = start(GoodsDetilsImage2Activity.class, "list", images, "position", 1);
		ViewGroup dots = viewer.findViewById(R.id.viewGroup);
		// The pager is taken as the first child of the dots' parent.
		ViewPager pager = (ViewPager) ((ViewGroup) dots.getParent()).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		// The focused dot follows the position extra, so dot 1 has the focus drawable.
		assertEquals(R.drawable.ic_viewpager_focus_ios, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		int loaded = 0; // the server's 1 px image, not the 48 px placeholder
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = pager.getChildAt(i).findViewById(R.id.choucang_image_item);
			// Each page's drawable is read as a bitmap; a width of 1 marks the server's image.
			if (((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 1) loaded++;
		}
		// Exactly one page shows the loaded image, the one with the real URL.
		assertEquals(1, loaded);
		pager.setCurrentItem(0);
		// Switching pages moves the focus drawable to dot 0.
		assertEquals(R.drawable.ic_viewpager_focus_ios, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	@Test
	public void screenPicksABrandAValueAVehicleAndACategory() throws Exception {
		ScreenActivity screen = start(ScreenActivity.class, "type", 1, "kindid", "1001", "kindname", "大灯");
		// With type 1 the car brand row shows its default label.
		assertEquals("车辆品牌", text(screen, R.id.car_brand_text));
		GridView brands = screen.findViewById(R.id.brand_gv), kinds = screen.findViewById(R.id.category_gv);
		assertEquals(1, brands.getAdapter().getCount());
		assertEquals(3, kinds.getAdapter().getCount()); // 大灯 with its two sub-kinds
		// The first group added under add_layout is the screen's first parameter, shown by name.
		View colour = ((ViewGroup) screen.findViewById(R.id.add_layout)).getChildAt(0);
		assertEquals("光色", ((TextView) colour.findViewById(R.id.parent_name)).getText().toString());
		brands.getAdapter().getView(0, null, brands).findViewById(R.id.layout).performClick();
		GridView values = colour.findViewById(R.id.parent_gv);
		// Value cell 1 of that parameter is tapped; its name then shows as the group's choice.
		values.getAdapter().getView(1, null, values).findViewById(R.id.parent_name).performClick();
		assertEquals("黄光", ((TextView) colour.findViewById(R.id.parent_text)).getText().toString());

		screen.findViewById(R.id.brand).performClick();
		ScreenCommendOrAllActivity partBrands = (ScreenCommendOrAllActivity) opened(screen);
		ListView rows = partBrands.findViewById(R.id.safh_listview);
		assertEquals(1, rows.getAdapter().getCount()); // the brands of 大灯 goods
		tapItem(rows, 0);
		back(screen, partBrands);
		screen.findViewById(R.id.car_brand).performClick();
		ScreenCommendOrAllActivity carBrands = (ScreenCommendOrAllActivity) opened(screen);
		rows = carBrands.findViewById(R.id.safh_listview);
		assertEquals(2, rows.getAdapter().getCount()); // recommended
		// The all button swaps the recommended rows for every brand, 3 here.
		carBrands.findViewById(R.id.safh_all).performClick();
		settle();
		assertEquals(3, rows.getAdapter().getCount());
		tapItem(rows, 0);
		back(screen, carBrands);
		// The picked vehicle brand shows on the screen after the result is handed back.
		assertEquals("飞鹰", text(screen, R.id.car_brand_value));
		screen.findViewById(R.id.three_type).performClick();
		ScreenCarTypeActivity carType = (ScreenCarTypeActivity) opened(screen);
		GridView[] grids = {carType.findViewById(R.id.gview_scc_1), carType.findViewById(R.id.gview_scc_2), carType.findViewById(R.id.gview_scc_3)};
		int[][] counts = {{2, 0}, {1, 0}, {2, 1}}; // model FY150, 150cc, 2016款
		// Each grid is filled from the server after a pick in the previous one, hence the settle
		// after every tap; counts holds each grid's expected size and the cell to tap.
		for (int l = 0; l < 3; l++) {
			assertEquals(counts[l][0], grids[l].getAdapter().getCount());
			grids[l].getAdapter().getView(counts[l][1], null, grids[l]).findViewById(R.id.tv_item).performClick();
			settle();
		}
		carType.findViewById(R.id.screecar_yes).performClick();
		back(screen, carType);
		// The three picks join with spaces into one label.
		assertEquals("FY150 150cc 2016款", text(screen, R.id.three_type_value));

		// Cell 1 of the category grid is a sub-kind; its id, 2001, becomes the result's kindid.
		kinds.getAdapter().getView(1, null, kinds).findViewById(R.id.parent_name).performClick();
		screen.findViewById(R.id.yes).performClick();
		Intent chosen = shadowOf(screen).getResultIntent();
		assertEquals("金盾", chosen.getStringExtra("brand"));
		assertEquals("飞鹰", chosen.getStringExtra("carbrand"));
		assertEquals("FY150", chosen.getStringExtra("carseries"));
		assertEquals("150cc", chosen.getStringExtra("carout"));
		assertEquals("2001", chosen.getStringExtra("kindid"));
		// para is a list of maps, one per chosen parameter, each with its name and value.
		assertEquals("[{name=光色, value=黄光}]", String.valueOf(chosen.getSerializableExtra("para")));
	}

	@Test
	public void screenSwitchesCategoryThroughTheKindPicker() throws Exception {
		ScreenActivity screen = start(ScreenActivity.class, "type", 0);
		screen.findViewById(R.id.category).performClick();
		Intent i = shadowOf(screen).getNextStartedActivity();
		// The picker is built by hand and the Intent i kept, so receiveResult below can be matched
		// to this request.
		ScreenCommendOrAllActivity picker = Robolectric.buildActivity(ScreenCommendOrAllActivity.class, i).setup().get();
		settle();
		ListView kinds = picker.findViewById(R.id.safh_listview);
		assertEquals(3, kinds.getAdapter().getCount()); // recommended
		picker.findViewById(R.id.safh_all).performClick();
		settle();
		// The all button shows every kind, 7 here.
		assertEquals(7, kinds.getAdapter().getCount());
		// brake is found by name; if no row has the name, getItem goes past the end and throws.
		int brake = 0;
		while (!"刹车片".equals(((SimpleBean) kinds.getAdapter().getItem(brake)).getName())) brake++;
		tapItem(kinds, brake);
		// Handing the result back swaps the screen's kind for the one picked.
		shadowOf(screen).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		GridView cells = screen.findViewById(R.id.category_gv);
		assertEquals(3, cells.getAdapter().getCount()); // 刹车片 with its two sub-kinds
		// The parameter groups change with the kind: the first is now the new kind's.
		assertEquals("材质", ((TextView) ((ViewGroup) screen.findViewById(R.id.add_layout)).getChildAt(0).findViewById(R.id.parent_name)).getText().toString());
		screen.findViewById(R.id.yes).performClick();
		// The chosen kind, with no sub-kind tapped, gives its own id.
		assertEquals("1134", shadowOf(screen).getResultIntent().getStringExtra("kindid"));
	}

	@Test
	public void myOrdersOpenAtTheTabAskedAndSwitchTabs() throws Exception {
		loginAs("13800000001");
		MyOrderActivity orders = start(MyOrderActivity.class, "state", 2);
		ViewPager pager = orders.findViewById(R.id.pager);
		// state 2 opens the pager at page 1.
		assertEquals(1, pager.getCurrentItem());
		// The order tabs' fragments are static fields in MyApplication, so their lists are read
		// straight from there.
		assertEquals(1, rows(MyApplication.mOrderListFragments1));
		assertEquals(1, rows(MyApplication.mOrderListFragments2));
		orders.findViewById(R.id.sales_return_layout).performClick();
		settle();
		// The returns tab is page 3.
		assertEquals(3, pager.getCurrentItem());
		assertEquals(2, rows(MyApplication.mOrderListFragments4)); // done and cancelled
		orders.findViewById(R.id.due_in_layout).performClick();
		PopupWindow hint = shadowOf(orders.getApplication()).getLatestPopupWindow();
		// The due-in entry shows a popup hint instead of switching tabs.
		assertEquals("牛大正在为您加急备货中......", ((TextView) hint.getContentView().findViewById(R.id.pop_text)).getText().toString());
		passTime(2000);
		// The hint hides itself after 2000 ms.
		assertEquals(false, hint.isShowing());
	}

	@Test
	public void myOrdersAskAgainForAPageThatFailed() throws Exception {
		for (int i = 0; i < 12; i++) { // 12 more done orders, older than the seeded ones
			// Each copy gets a new order id and a time a minute later than the last, 10:10 to
			// 10:21, all before the seeded orders.
			JsonObject o = server.find("orders", "orderid", "201601020004").deepCopy();
			o.addProperty("orderid", "20150101" + (1000 + i));
			o.addProperty("date", "2015-01-01 10:" + (10 + i) + ":00");
			server.table("orders").add(o);
		}
		loginAs("13800000001");
		start(MyOrderActivity.class, "state", 4);
		ListView done = MyApplication.mOrderListFragments4.getView().findViewById(R.id.listview);
		// The first page holds 10 of the tab's orders.
		assertEquals(10, rows(MyApplication.mOrderListFragments4));
		String served = ConnUtil.SERVICE_URL;
		ConnUtil.SERVICE_URL = "http://127.0.0.1:1/m/"; // nothing listens: page 2 fails
		ArticleTest.scrollToEnd(done);
		ConnUtil.SERVICE_URL = served;
		ArticleTest.scrollToEnd(done);
		// Worked number: 2 seeded done or cancelled orders plus 12 added make 14, so the retry
		// fetched the 4 left on page 2 after the failed try.
		assertEquals(14, rows(MyApplication.mOrderListFragments4));
	}

	@Test
	public void menuPagesAreBuiltFromTheirLists() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(host);
		pager.setId(R.id.pager);
		host.setContentView(pager);
		ArrayList<ArrayList<MenuBan>> pages = new ArrayList<>(Arrays.asList(new ArrayList<MenuBan>(), new ArrayList<MenuBan>()));
		// An anonymous subclass of MenuAdapter is used with the host's support FragmentManager and
		// one list per page.
		pager.setAdapter(new MenuAdapter(host.getSupportFragmentManager(), pages, 1) {});
		settle();
		// With a ViewPager's default offscreen limit of 1, page 0 and its neighbour are both
		// created, so two lists give two children.
		assertEquals(2, pager.getChildCount());
	}

	static int rows(Fragment tab) {
		// Only footers are subtracted: the tab lists are counted as having no headers.
		ListView list = tab.getView().findViewById(R.id.listview);
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void orderGoodsPickerTotalsTheChosenLinesAndChecksStock() throws Exception {
		PayMoneyShoppingCartActivity pick = start(PayMoneyShoppingCartActivity.class, "listmap", lines(100), "orderid", "201601020004");
		// Worked number: 2 brake pads at 68.00 plus one mirror at 45.00 give 136 + 45 = 181.00.
		assertEquals("合计：￥181.00", text(pick, R.id.total));
		pick.findViewById(R.id.all_select).performClick();
		// Deselecting all zeroes the total and disables checkout.
		assertEquals("合计：￥0", text(pick, R.id.total));
		assertEquals(false, pick.findViewById(R.id.clearing).isEnabled());
		pick.findViewById(R.id.all_select).performClick();
		pick.findViewById(R.id.clearing).performClick();
		Intent affirm = shadowOf(pick).getNextStartedActivity();
		assertEquals(OrderAffirmActivity.class.getName(), affirm.getComponent().getClassName());
		// The confirm screen gets the total and the past order's id as repetitionorderid.
		assertEquals("181.00", affirm.getStringExtra("total"));
		assertEquals("201601020004", affirm.getStringExtra("repetitionorderid"));
		assertEquals("合    计：￥181.00", text(Robolectric.buildActivity(OrderAffirmActivity.class, affirm).setup().get(), R.id.sum_price));

		// Stock 1 is less than the 2 pads asked for.
		PayMoneyShoppingCartActivity short_ = start(PayMoneyShoppingCartActivity.class, "listmap", lines(1), "orderid", "201601020004");
		short_.findViewById(R.id.clearing).performClick();
		// Checkout then shows a dialog listing the short line, numbered from 1, and starts no
		// screen.
		assertEquals("1、陶瓷前刹车片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shopping_text)).getText().toString());
		assertNull(shadowOf(short_).getNextStartedActivity());
	}

	/** The lines of one past order: 2 brake pads at 68 (stock given) and a mirror at 45. */
	static ArrayList<LinkedHashMap<String, ShoppingCart>> lines(int stock) {
		// LinkedHashMap keeps the lines in insertion order, pads first, then the mirror.
		LinkedHashMap<String, ShoppingCart> map = new LinkedHashMap<String, ShoppingCart>();
		String[][] rows = {{"5004", "陶瓷前刹车片", "68.00", "2", "" + stock}, {"5002", "左后视镜", "45.00", "1", "30"}};
		for (String[] r : rows) {
			ShoppingCart c = new ShoppingCart();
			c.setId(r[0]);
			c.setName(r[1]);
			c.setPrice(r[2]);
			c.setCount(Integer.parseInt(r[3]));
			c.setStockNum(Integer.parseInt(r[4]));
			// Both lines carry actFlag 100.
			c.setActFlag(100);
			c.setImageurl(ConnUtil.SERVICE_URL + "img/goods" + r[0] + ".png");
			map.put(r[0], c);
		}
		return new ArrayList<LinkedHashMap<String, ShoppingCart>>(Arrays.asList(map));
	}

	@Test
	public void registerScreenGetsACodeAndNeedsTheAgreement() throws Exception {
		ResgisterActivity register = start(ResgisterActivity.class);
		((TextView) register.findViewById(R.id.phone_edit_id)).setText("13900000009");
		// Asking for a code sends the typed number to the server, which records a code for it.
		register.findViewById(R.id.click_identify_code).performClick();
		settle();
		assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
		assertNotNull(ShopServer.lastCode("13900000009"));
		passTime(1000);
		// A second later the code button is still disabled while its countdown runs.
		assertEquals(false, register.findViewById(R.id.click_identify_code).isEnabled());
		// The agreement box starts ticked; this click unticks it, which disables the register
		// button.
		register.findViewById(R.id.checkbox).performClick();
		assertEquals(false, register.findViewById(R.id.regist).isEnabled());
		// performClick runs the listener even on a disabled view, so the screen's own agreement
		// check is what shows the toast.
		register.findViewById(R.id.regist).performClick();
		assertEquals("请同意牛汽配用户协议", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void superValueListsItsSampleOffers() throws Exception {
		SuperValuActivity offers = start(SuperValuActivity.class);
		ListView list = offers.findViewById(R.id.myorderlist);
		// The screen lists four sample offers.
		assertEquals(4, list.getAdapter().getCount());
		list.getAdapter().getView(2, null, list).findViewById(R.id.buy_btn).performClick();
		// A sample offer's buy button only shows a toast.
		assertEquals("待定2", ShadowToast.getTextOfLatestToast());
		new ShoppingCartSupport(offers).addShoppingCart("5002", 3, 0, "45.00", 0);
		offers.setShoppingcount(); // as a reply does; logged out, the count is the stored cart's
		assertEquals("3", text(offers, R.id.shop_count));
		offers.findViewById(R.id.iv_left).performClick();
		// The back arrow finishes the screen.
		assertEquals(true, offers.isFinishing());
	}

	/** The vehicle pickers' ways out without a pick. */
	@Test
	public void vehiclePickersOpenByTheirIntentsAndClose() throws Exception {
		// The model picker reads the brand's id and name from car_id and car_name.
		ScreenCarTypeActivity models = start(ScreenCarTypeActivity.class, "car_id", "301", "car_name", "飞鹰");
		assertEquals("飞鹰", text(models, R.id.screecar_name));
		models.findViewById(R.id.screecar_no).performClick();
		// Its no button finishes with RESULT_CANCELED and no result data.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(models).getResultCode());
		assertEquals(true, models.isFinishing());
		FiltrateMotorcycleActivity brands = start(FiltrateMotorcycleActivity.class);
		// The brand picker's back button finishes it without a result.
		brands.findViewById(R.id.back).performClick();
		assertEquals(true, brands.isFinishing());
	}
}
