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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrarix.app.bean.FiltrateSelect;
import com.ralrarix.app.bean.MotoTypeBean;
import com.ralrarix.app.bean.ProvinceCity;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The first-commit screens that nothing starts, each started by the Intent it reads. */
public class UnstartedScreensTest extends AppTest {
	static <T extends Activity> T start(Class<T> c, Object... extras) throws InterruptedException {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			if (v instanceof Integer) i.putExtra((String) extras[k], (Integer) v);
			else if (v instanceof java.io.Serializable && !(v instanceof String)) i.putExtra((String) extras[k], (java.io.Serializable) v);
			else i.putExtra((String) extras[k], (String) v);
		}
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		return a;
	}

	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	/** Clicks row pos of a list or grid as the user would. */
	static void tapItem(AdapterView<?> v, int pos) { v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos); }

	JsonObject message(String userid, String id) { return find(list(server.user(userid), "messages"), "id", id); }

	@Test
	public void inboxListsUnreadMessagesAndOpensOne() throws Exception {
		MessageActivity guest = start(MessageActivity.class);
		assertEquals("消息", text(guest, R.id.topbar_title));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.layout_null).getVisibility());

		loginAs("13800000001");
		MessageActivity inbox = start(MessageActivity.class);
		assertEquals("消息(2)", text(inbox, R.id.topbar_title));
		ListView list = inbox.findViewById(R.id.activity_msg_list);
		tapItem(list, 1); // the older one, a system message
		settle();
		Intent open = shadowOf(inbox).getNextStartedActivity();
		assertEquals(MessageSystemDetilActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("msgid"));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, message("1", "1").get("read").getAsInt());
	}

	@Test
	public void historyDeletesOneMessageThenATabsAll() throws Exception {
		loginAs("13800000001");
		MessageHistoryActivity history = start(MessageHistoryActivity.class);
		history.findViewById(R.id.title_update).performClick(); // delete mode
		ListView promos = ObjectUtils.messageFragment.get("0").getView().findViewById(R.id.list_message);
		assertEquals(1, promos.getAdapter().getCount());
		promos.getAdapter().getView(0, null, promos).findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertEquals(0, promos.getAdapter().getCount());
		assertNull(message("1", "4"));

		history.findViewById(R.id.logistics_layout).performClick();
		settle();
		View logistics = ObjectUtils.messageFragment.get("4").getView();
		logistics.findViewById(R.id.adddelete_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertNull(message("1", "3"));
		assertEquals(0, ((ListView) logistics.findViewById(R.id.list_message)).getAdapter().getCount());
		assertNotNull(message("1", "1")); // unread ones stay
	}

	@Test
	public void promotionListsTheActivitysGoodsAndAddsOneToTheCart() throws Exception {
		SalesPromotionActivity sale = start(SalesPromotionActivity.class, "tag", "spring");
		ListView goods = sale.findViewById(R.id.goodslist);
		assertEquals(3, goods.getAdapter().getCount());
		tapItem(goods, 1);
		Intent open = shadowOf(sale).getNextStartedActivity();
		assertEquals(GoodsDetilsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("5004", open.getStringExtra("goodsid"));
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.add_shopping_layout).performClick();
		assertEquals(1, new ShoppingCartSupport(sale).getAllShoppingCartCount());

		SalesPromotionActivity none = start(SalesPromotionActivity.class, "tag", "none");
		assertEquals(View.VISIBLE, none.findViewById(R.id.layout_list_null).getVisibility());
	}

	@Test
	public void consignmentDetailShowsItsContactAndGoodsToItsSellerOnly() throws Exception {
		loginAs("13800000002");
		CattlePenMyDetilsActivity mine = start(CattlePenMyDetilsActivity.class, "toSellId", "1");
		assertEquals("李四", text(mine, R.id.cattlepenmydetil_name_text));
		assertEquals("浙江省杭州市西湖区", text(mine, R.id.cattlepenmydetil_addres_province));
		ListView goods = mine.findViewById(R.id.cattlepenmydetil_listview);
		assertEquals(2, goods.getAdapter().getCount());
		View row = goods.getAdapter().getView(0, null, goods);
		assertEquals("库存 3", ((TextView) row.findViewById(R.id.hnum)).getText().toString());

		loginAs("13800000001");
		CattlePenMyDetilsActivity other = start(CattlePenMyDetilsActivity.class, "toSellId", "1");
		assertEquals(View.VISIBLE, other.findViewById(R.id.setting_network).getVisibility());
	}

	@Test
	public void cabinetPicksACityThenItsArea() throws Exception {
		CowCabinetActivity cabinet = start(CowCabinetActivity.class);
		GridView cities = cabinet.findViewById(R.id.gv1), areas = cabinet.findViewById(R.id.gv2);
		assertEquals(2, cities.getAdapter().getCount());
		cities.getAdapter().getView(0, null, cities).findViewById(R.id.tv).performClick();
		settle();
		assertEquals(View.VISIBLE, cabinet.findViewById(R.id.soapRela).getVisibility());
		assertEquals("余杭区", ((ProvinceCity) areas.getAdapter().getItem(1)).getName());
	}

	@Test
	public void filterPicksADisplacementThenAYearOfIt() throws Exception {
		Filtrates2Activity filter = start(Filtrates2Activity.class, "type", 1);
		assertEquals(View.VISIBLE, filter.findViewById(R.id.motorcycle_layout).getVisibility());
		filter.findViewById(R.id.displacement).performClick();
		FiltrateOtherActivity outs = pick(filter, 5, 0);
		assertEquals("150cc", text(filter, R.id.displacement_name));
		assertEquals("排量", text(outs, R.id.topbar_title));
		filter.findViewById(R.id.year).performClick();
		pick(filter, 2, 1);
		assertEquals("2016款", text(filter, R.id.year_name));
		filter.findViewById(R.id.confirm).performClick();
		FiltrateSelect chosen = (FiltrateSelect) shadowOf(filter).getResultIntent().getSerializableExtra("filtrateselects");
		assertEquals("321", chosen.getDisplacementid());
		assertEquals("332", chosen.getYearid());
		filter.findViewById(R.id.reset).performClick();
		assertEquals("所有排量", text(filter, R.id.displacement_name));
	}

	/** Opens the picker the filter screen started, checks it lists rows and taps row pos; the pick goes back. */
	static FiltrateOtherActivity pick(Activity filter, int rows, int pos) throws Exception {
		Intent i = shadowOf(filter).getNextStartedActivity();
		FiltrateOtherActivity picker = Robolectric.buildActivity(FiltrateOtherActivity.class, i).setup().get();
		settle();
		ListView list = picker.findViewById(R.id.activity_filrf_listview);
		assertEquals(rows, list.getAdapter().getCount());
		tapItem(list, pos);
		assertEquals(true, picker.isFinishing());
		shadowOf(filter).receiveResult(i, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return picker;
	}

	@Test
	public void modelYearsListTheSeriesYearsAndOpenItsGoods() throws Exception {
		MotoTypeBean brand = new MotoTypeBean();
		brand.setMotoId("301");
		brand.setMotoName("飞鹰");
		MotorcycleTypeYearActivity years = start(MotorcycleTypeYearActivity.class, "cb", brand, "mrandid", "311", "mrandname", "FY150");
		ListView list = years.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		tapItem(list, 1);
		Intent open = shadowOf(years).getNextStartedActivity();
		assertEquals(GoodsListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("311", open.getStringExtra("carid"));
		assertEquals("FY150 2016款", open.getStringExtra("carseries"));
	}

	@Test
	public void imagePagerOpensAtTheImageGivenAndLoadsIt() throws Exception {
		ArrayList<String> images = new ArrayList<String>(Arrays.asList("", ConnUtil.SERVICE_URL + "img/goods5001.png"));
		GoodsDetilsImage2Activity viewer = start(GoodsDetilsImage2Activity.class, "list", images, "position", 1);
		ViewGroup dots = viewer.findViewById(R.id.viewGroup);
		ViewPager pager = (ViewPager) ((ViewGroup) dots.getParent()).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.ic_viewpager_focus_ios, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		int loaded = 0; // the server's 1 px image, not the 48 px placeholder
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = pager.getChildAt(i).findViewById(R.id.choucang_image_item);
			if (((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 1) loaded++;
		}
		assertEquals(1, loaded);
		pager.setCurrentItem(0);
		assertEquals(R.drawable.ic_viewpager_focus_ios, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}
}
