/*
 * Robolectric tests that drive the browsing screens against the seeded `server` from `AppTest` and
 * check what each screen shows and which screen it starts next. Screens are built through `open`,
 * and taps that load data go through `click` or `pick`, so replies have arrived before a check
 * runs. `next` takes the next intent the given activity started and asserts its class, so every
 * click that starts a screen must be followed by a `next` in the same order. Tests that change
 * `server` tables do so before opening the screen that reads them.
 */
package com.ralrarix.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrarix.app.bean.Goods;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.Axis;
import com.ralrarix.app.view.ActivityDiaog;
import com.ralrarix.app.view.AddShoppingDiaog;
import com.ralrarix.app.view.MotorcycleTypeExplainDialog;
import com.ralrarix.app.view.MyCustomDialog;
import com.ralrarix.app.zoom.PinView;
import com.ralrarix.server.ShopServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing and searching goods: home feed, popup, diagram, kinds, vehicles, goods lists, search, detail, gift packs, H5. */
public class GoodsTest extends AppTest {
	@Test
	public void homeFeedShowsTheReplyAndLeadsToEachTarget() throws Exception {
		loginAs("13800000001");
		// Sets the user's sign date to today so the home screen hides its sign-in entry, as
		// checked below.
		server.user("1").addProperty("signDate", ShopServer.today());
		AutoPartsActivity home = open(AutoPartsActivity.class, null);
		TextView badge = home.findViewById(R.id.cart_count);
		// The cart badge must show the seeded count and be visible for a logged-in user.
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.sign).getVisibility());
		// Each banner index leads to a different kind of screen: index 0 opens a goods detail,
		// index 3 opens a gift pack.
		banner(home, 0).performClick();
		assertEquals("5001", next(home, GoodsDetilsActivity.class).getStringExtra("goodsid"));
		banner(home, 3).performClick();
		assertEquals("7001", next(home, GiftActivity.class).getStringExtra("id"));
		ListView recommend = home.findViewById(R.id.recommend_goods);
		// Position and id 1 are both passed, so the item's listener sees the same row either way.
		recommend.performItemClick(null, 1, 1);
		assertEquals("7001", next(home, GiftActivity.class).getStringExtra("id"));
		home.findViewById(R.id.functionimage_1).performClick();
		assertEquals(1, next(home, MainShareActivity.class).getIntExtra("type", 0));
		home.findViewById(R.id.menuimage_1).performClick();
		assertEquals("1002", next(home, MotorcycleTypeActivity.class).getStringExtra("kindid"));
		home.findViewById(R.id.recomCarimage_1).performClick();
		assertEquals("飞鹰", next(home, GoodsListActivity.class).getStringExtra("carbrand"));
		home.findViewById(R.id.recomCarimage_2).performClick();
		// This car entry opens the vehicle picker instead of a goods list; only the started
		// screen's class is checked.
		next(home, MotorcycleTypeActivity.class);
	}

	@Test
	public void dailyPopupShowsOnceADayAndOpensItsPage() throws Exception {
		// No login here: the daily popup shows for a guest too.
		AutoPartsActivity home = open(AutoPartsActivity.class, null);
		assertEquals(1, popups());
		MyCustomDialog popup = (MyCustomDialog) ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.img).performClick();
		Intent page = next(home, PersonalHelpDetailActivity.class);
		assertEquals("配送说明", page.getStringExtra("name"));
		assertFalse(popup.isShowing());
		// Reopening on the same day adds no popup; `popups` counts every `MyCustomDialog` shown in
		// the test, so the count stays 1.
		open(AutoPartsActivity.class, null);
		assertEquals(1, popups());
		// Moves the stored date into the past, so the next start counts as a new day and shows the
		// popup again.
		UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).setNowDate("2016-01-01");
		open(AutoPartsActivity.class, null);
		assertEquals(2, popups());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The popup closes itself once 3000 ms have passed.
		passTime(3000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void explodedDiagramPinLeadsToItsParts() throws Exception {
		// The tab host starts the diagram screen itself, so its intent is read from the host.
		HomeTabHostAcitivity host = Robolectric.buildActivity(HomeTabHostAcitivity.class).setup().get();
		MotorcycleTypeImageViewActivity diagram = open(MotorcycleTypeImageViewActivity.class, next(host, MotorcycleTypeImageViewActivity.class));
		PinView pins = diagram.findViewById(R.id.imageView2);
		// Coordinates are in the diagram image's own pixels; `tap` turns them into view
		// coordinates before sending.
		tap(pins, 610, 1070);
		LinearLayout rows = diagram.findViewById(R.id.layout_item);
		// The tapped pin lists 3 rows, one per sub-kind of that part.
		assertEquals(3, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.click_confirm).performClick();
		Intent list = next(diagram, GoodsListActivity.class);
		assertEquals("大灯-LED大灯", list.getStringExtra("alias"));
		assertEquals(asList("LED大灯总成"), names(open(GoodsListActivity.class, list)));
		tap(pins, 330, 1490); // 挡泥板 has no sub-kinds: its one row is the whole kind
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).findViewById(R.id.click_confirm).performClick();
		assertEquals(asList("前挡泥板"), names(open(GoodsListActivity.class, next(diagram, GoodsListActivity.class))));
	}

	private void tap(PinView pins, int x, int y) {
		// Both source coordinates go through `Axis.scaleX`, and `sourceToViewCoord` then maps the
		// image point to where it sits in the zoomed view.
		PointF at = pins.sourceToViewCoord(new PointF(Axis.scaleX(x, 0), Axis.scaleX(y, 0)));
		long t = SystemClock.uptimeMillis();
		// A down event and an up event 50 ms later at the same point make a single tap.
		pins.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		pins.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		// 500 ms pass after the tap so that its result has appeared before the caller checks the
		// rows.
		passTime(500);
	}

	@Test
	public void accidentPartsKindsLeadToVehiclesOrGoods() throws Exception {
		AutoPartsActivity home = open(AutoPartsActivity.class, null);
		home.findViewById(R.id.functionimage_1).performClick();
		MainShareActivity share = open(MainShareActivity.class, next(home, MainShareActivity.class));
		AdapterView<?> grid = share.findViewById(R.id.mainshare_gv);
		// The first tab of the accident-parts grid holds 3 kinds.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// A kind in the first tab leads to the vehicle picker; in the second tab it opens a goods
		// list directly with `type` 2.
		assertEquals("大灯", next(share, MotorcycleTypeActivity.class).getStringExtra("kindname"));
		// Switching tabs reloads the grid, so it goes through `click` to let the reply arrive.
		click(share.findViewById(R.id.tab_2));
		grid.performItemClick(null, 0, 0);
		Intent list = next(share, GoodsListActivity.class);
		assertEquals("1134", list.getStringExtra("kindid"));
		assertEquals(2, list.getIntExtra("type", 0));
	}

	@Test
	public void vehiclePickedByItsLetterShowsItsParts() throws Exception {
		AutoPartsActivity home = open(AutoPartsActivity.class, null);
		home.findViewById(R.id.menuimage_2).performClick(); // 挡泥板
		MotorcycleTypeActivity picker = open(MotorcycleTypeActivity.class, next(home, MotorcycleTypeActivity.class));
		ListView brands = picker.findViewById(R.id.country_lvcountry);
		View bar = picker.findViewById(R.id.fast_scroller);
		// The height is set before `settle` so the list lays out at one row high.
		brands.getLayoutParams().height = 40; // one row shows, so the jump to J scrolls
		brands.requestLayout();
		settle();
		// Touches the middle of band 10 (zero-based) of 27 equal bands on the scroller; with a 270
		// px bar this gives y = 105.
		float y = bar.getHeight() * 10.5f / 27; // J
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		settle();
		// The jump scrolls the list so that brand 1 is now the top row.
		assertEquals(1, brands.getFirstVisiblePosition());
		pick(brands, 1);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.car_type).getVisibility()); // the models drawer
		AdapterView<?> models = picker.findViewById(R.id.mygv1);
		assertEquals(3, models.getAdapter().getCount());
		// The row view is built from the adapter and its inner text view is clicked, because the
		// tap handler is on that text view, not on the grid item.
		models.getAdapter().getView(0, null, models).findViewById(R.id.tv_gv).performClick();
		Intent list = next(picker, GoodsListActivity.class);
		assertEquals("JS125", list.getStringExtra("carseries"));
		assertEquals(asList("前挡泥板"), names(open(GoodsListActivity.class, list)));
	}

	@Test
	public void goodsListFiltersSortsAndPages() throws Exception {
		// Opens a kind list (`type` 2) for the brake pads kind, which holds two goods.
		GoodsListActivity list = open(GoodsListActivity.class, new Intent().putExtra("type", 2).putExtra("kindid", "1134").putExtra("kindname", "刹车片"));
		assertEquals(asList("陶瓷前刹车片", "半金属后刹车片"), names(list));
		// The expected orders alternate: index 0 is reversed and index 1 is the seeded order.
		String[][] sorted = {{"半金属后刹车片", "陶瓷前刹车片"}, {"陶瓷前刹车片", "半金属后刹车片"}};
		int[] keys = {R.id.sort_tv1, R.id.sort_tv2, R.id.sort_tv4, R.id.sort_tv3};
		// Each sort key is checked against `sorted[i % 2]`; for example `i` = 2 (`sort_tv4`)
		// expects the reversed order.
		for (int i = 0; i < keys.length; i++) {
			// The sort menu is reopened before each key because picking a key closes it.
			list.findViewById(R.id.sort_layout).performClick();
			click(list.findViewById(keys[i]));
			assertEquals(asList(sorted[i % 2]), names(list));
		}
		click(list.findViewById(R.id.brand_layout));
		ListView brands = list.findViewById(R.id.brand_grildview);
		assertEquals(2, brands.getAdapter().getCount());
		// Brand 1 keeps only the ceramic front pads.
		pick(brands, 1);
		assertEquals(asList("陶瓷前刹车片"), names(list));
		// Clearing the brand filter is needed first, or the next filter would apply on top of it.
		click(list.findViewById(R.id.all_brand));
		list.findViewById(R.id.screen_layout).performClick();
		ViewGroup values = list.findViewById(R.id.screen_gridview);
		((AdapterView<?>) values).getAdapter().getView(1, null, values).findViewById(R.id.tv_item).performClick();
		// Confirming the chosen filter value reloads the list with only the semi-metallic rear
		// pads.
		click(list.findViewById(R.id.yes));
		assertEquals(asList("半金属后刹车片"), names(list));
		click(list.findViewById(R.id.kind_layout));
		ListView kinds = list.findViewById(R.id.kind_listview);
		// Picking kind 2 in the kind drawer switches the whole list to that kind.
		pick(kinds, 2);
		assertEquals(asList("铱金火花塞"), names(list));

		// A car list is chosen by `carid` and `carbrand` rather than by kind.
		GoodsListActivity car = open(GoodsListActivity.class, new Intent().putExtra("carid", "301").putExtra("carbrand", "飞鹰"));
		assertEquals(asList("LED大灯总成", "左后视镜"), names(car));
		AdapterView<?> series = car.findViewById(R.id.car_series_gv);
		// Picking series 1 and then its first year narrows the car list to one goods.
		click(series.getAdapter().getView(1, null, series).findViewById(R.id.tv_item));
		AdapterView<?> rows = car.findViewById(R.id.outyear_listview);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_item).performClick();
		passTime(900); // both drawers close, then the list reloads
		settle();
		assertEquals(asList("左后视镜"), names(car));

		// Ten copies of goods 5004, ids 6000 to 6009, raise the kind to 12 goods, more than one
		// page of 10.
		for (int i = 0; i < 10; i++) {
			JsonObject g = server.find("goods", "id", "5004").deepCopy();
			g.addProperty("id", String.valueOf(6000 + i));
			server.table("goods").add(g);
		}
		GoodsListActivity paged = open(GoodsListActivity.class, new Intent().putExtra("type", 2).putExtra("kindid", "1134"));
		assertEquals(10, names(paged).size());
		ListView lv = paged.findViewById(R.id.goodslist);
		// Selecting the last row alone does not page, so the idle scroll state is then sent to the
		// list's listener by hand.
		lv.setSelection(lv.getCount() - 1);
		settle();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The page request is sent late, so time is advanced before settling; the 2 remaining
		// goods then join the first 10.
		passTime(300);
		settle();
		assertEquals(12, names(paged).size());
	}

	@Test
	public void bannerSaleListShowsItsGoods() throws Exception {
		AutoPartsActivity home = open(AutoPartsActivity.class, null);
		banner(home, 2).performClick();
		GoodsListActivity sale = open(GoodsListActivity.class, next(home, GoodsListActivity.class));
		// A banner sale list shows the sale's title above its goods.
		assertEquals("春季特卖", ((TextView) sale.findViewById(R.id.ad_title)).getText().toString());
		assertEquals(asList("LED大灯总成", "陶瓷前刹车片", "铱金火花塞"), names(sale));
		// Banner id 99 has no goods, so the empty-list layout shows.
		GoodsListActivity none = open(GoodsListActivity.class, new Intent().putExtra("type", 10).putExtra("bannerid", "99"));
		assertEquals(View.VISIBLE, none.findViewById(R.id.layoutlist_null).getVisibility());
	}

	@Test
	public void searchWithHotWordsHistoryAndCounts() throws Exception {
		AutoPartsActivity home = open(AutoPartsActivity.class, null);
		home.findViewById(R.id.search_layout).performClick();
		Intent searching = next(home, SearchActivity.class);
		SearchActivity search = open(SearchActivity.class, searching);
		assertEquals(3, ((ListView) search.findViewById(R.id.hot_list)).getAdapter().getCount());
		EditText edit = search.findViewById(R.id.search_edit);
		// Searching with an empty box only shows a toast and starts nothing.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		// Typing a word hides `layout1` and shows the number of matches, here 2.
		edit.setText("刹车片");
		settle();
		assertEquals(View.GONE, search.findViewById(R.id.layout1).getVisibility());
		assertEquals("2", ((TextView) search.findViewById(R.id.count2)).getText().toString());
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(asList("陶瓷前刹车片", "半金属后刹车片"), names(open(GoodsListActivity.class, next(search, GoodsListActivity.class))));

		// Reopening with the same intent shows the last searched word at the top of the history.
		search = open(SearchActivity.class, searching);
		assertEquals("刹车片", ((ListView) search.findViewById(R.id.history_list)).getAdapter().getItem(0));
		edit = search.findViewById(R.id.search_edit);
		// A word that matches nothing shows `all_layout`.
		edit.setText("无此配件");
		settle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.all_layout).getVisibility());
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		GoodsListActivity empty = open(GoodsListActivity.class, next(search, GoodsListActivity.class));
		assertEquals(0, names(empty).size());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.layoutlist_null2).getVisibility());
		// The empty-result button leads to the demand screen.
		empty.findViewById(R.id.null_btn1).performClick();
		next(empty, DemandActivity.class);
	}

	@Test
	public void goodsDetailSpecChangesPriceStockAndParameters() throws Exception {
		// `promotion` 1 is passed along with the goods id.
		GoodsDetilsActivity detail = open(GoodsDetilsActivity.class, new Intent().putExtra("goodsid", "5001").putExtra("promotion", 1));
		assertEquals("LED大灯总成", text(detail, R.id.name));
		assertEquals("￥230.00", text(detail, R.id.sale_price));
		// The first spec is preselected, and 3 parameter rows are listed for it.
		assertEquals("白光", text(detail, R.id.specification));
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.baseparam_layout)).getChildCount());
		detail.findViewById(R.id.specification_layout).performClick();
		AddShoppingDiaog spec = (AddShoppingDiaog) ShadowDialog.getLatestDialog();
		assertEquals("当前库存12件", text(spec, R.id.inventory_count));
		// `findViewsWithText` matches any view whose text contains the given word, and
		// `viewWithText` takes the first match.
		viewWithText(spec.findViewById(R.id.specification_list), "黄光").performClick();
		assertEquals("当前库存8件", text(spec, R.id.inventory_count));
		assertEquals("￥220.00", text(spec, R.id.shopping_price));
		click(spec.findViewById(R.id.confirm));
		// Confirming a spec appends it to the name and adds one parameter row, giving 4.
		assertEquals("LED大灯总成 黄光", text(detail, R.id.name));
		assertEquals(4, ((ViewGroup) detail.findViewById(R.id.baseparam_layout)).getChildCount());
		detail.findViewById(R.id.vehicle_model).performClick();
		MotorcycleTypeExplainDialog fit = (MotorcycleTypeExplainDialog) ShadowDialog.getLatestDialog();
		// The fit dialog loads a page for the goods line's item id.
		String url = shadowOf((WebView) fit.findViewById(R.id.parameter_webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("page/fit.htm?itemid=50012"));
		// The test fetches that address itself and reads the whole body (`\A` delimiter) to check
		// that the listed vehicle is on the page.
		assertTrue(new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("飞鹰 FY150 150cc 2016款"));
		ViewPager pager = detail.findViewById(R.id.view_pager);
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		// The image screen is checked for 2 children in `viewGroup`.
		GoodsDetilsImageActivity images = open(GoodsDetilsImageActivity.class, next(detail, GoodsDetilsImageActivity.class));
		assertEquals(2, ((ViewGroup) images.findViewById(R.id.viewGroup)).getChildCount());

		GoodsDetilsActivity soldOut = open(GoodsDetilsActivity.class, new Intent().putExtra("goodsid", "5003"));
		// A sold-out goods shows the out-of-stock text and hides the add-to-cart button.
		assertEquals("暂时缺货", text(soldOut, R.id.sold_out_text));
		assertEquals(View.GONE, soldOut.findViewById(R.id.bt_add_shopping).getVisibility());
		GoodsDetilsActivity unknown = open(GoodsDetilsActivity.class, new Intent().putExtra("goodsid", "9999"));
		// An id the server does not know leaves the scroll view hidden.
		assertEquals(View.GONE, unknown.findViewById(R.id.mScrollView).getVisibility());
	}

	@Test
	public void giftPackQuantityStaysWithinItsLimits() throws Exception {
		loginAs("13800000001");
		// The base intent is reused below; `new Intent(in)` copies its extras, and only `type` is
		// changed.
		Intent in = new Intent().putExtra("type", 1).putExtra("id", "7001").putExtra("discountType", 1);
		GiftActivity gift = open(GiftActivity.class, in);
		assertEquals("牛大推荐", text(gift, R.id.title));
		gift.findViewById(R.id.buy_btn).performClick();
		AddShoppingDiaog buy = (AddShoppingDiaog) ShadowDialog.getLatestDialog();
		// Three taps on add still leave 2, so the count stops at the pack's limit.
		for (int i = 0; i < 3; i++) buy.findViewById(R.id.product_dialog_add).performClick();
		assertEquals("2", text(buy, R.id.product_dialog_count));

		GiftActivity flash = open(GiftActivity.class, new Intent(in).putExtra("type", 0)); // the flash-sale mode
		flash.findViewById(R.id.buy_btn).performClick();
		ActivityDiaog count = (ActivityDiaog) ShadowDialog.getLatestDialog();
		count.findViewById(R.id.product_dialog_add).performClick();
		assertEquals("2", text(count, R.id.product_dialog_count)); // at most everynum a time
		count.findViewById(R.id.product_dialog_minus).performClick();
		count.findViewById(R.id.confirm).performClick();
		// After minus the count is 1, and confirming starts order confirmation with a total of
		// 58.00.
		assertEquals("58.00", next(flash, OrderAffirmActivity.class).getStringExtra("cowtotal"));

		// Setting the pack's stock to 0 makes both modes refuse to sell.
		server.find("recoms", "id", "7001").addProperty("recomnum", 0);
		gift = open(GiftActivity.class, in);
		gift.findViewById(R.id.buy_btn).performClick();
		// In `type` 1 the refusal is a dialog with a message.
		assertEquals("促销活动商品已经售完", text(ShadowDialog.getLatestDialog(), R.id.msgs));
		flash = open(GiftActivity.class, new Intent(in).putExtra("type", 0));
		flash.findViewById(R.id.buy_btn).performClick();
		// In flash-sale mode the refusal is an alert whose `ok` button opens the goods detail of
		// 5004.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		assertEquals("5004", next(flash, GoodsDetilsActivity.class).getStringExtra("goodsid"));
	}

	@Test
	public void h5PagesLoadTheAddressTheyAreGiven() throws Exception {
		AutoPartsActivity home = open(AutoPartsActivity.class, null);
		// Banner 4 opens an H5 page in `WebViewShow`.
		banner(home, 4).performClick();
		WebViewShow web = open(WebViewShow.class, next(home, WebViewShow.class));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("page/help.htm?id=service"));
		// The latest dialog is still the home screen's daily popup, so its image starts the help
		// page from `home`.
		ShadowDialog.getLatestDialog().findViewById(R.id.img).performClick();
		PersonalHelpDetailActivity help = open(PersonalHelpDetailActivity.class, next(home, PersonalHelpDetailActivity.class));
		assertEquals("配送说明", text(help, R.id.title_txt));
		assertTrue(shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl().endsWith("page/help.htm?id=send"));
	}

	/** Starts a screen and lets its first requests (some sent 300 ms late) get their replies. */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		// `setup()` takes the screen through create, start, post-create, resume and visible before
		// the wait.
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		passTime(300);
		settle();
		return a;
	}

	/** Clicks and lets the reply of any request it sends (300 ms late in the goods list) arrive. */
	private static void click(View v) throws InterruptedException {
		v.performClick();
		passTime(300);
		settle();
	}

	private static void pick(AdapterView<?> list, int position) throws InterruptedException {
		list.performItemClick(null, position, position);
		passTime(300);
		settle();
	}

	/**
	 * Each call takes one intent off the activity's started queue, so calls must follow the clicks
	 * in order; with nothing started, `i.getComponent()` fails.
	 */
	private static Intent next(Activity from, Class<?> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * `instantiateItem` builds the page view for index `i` without swiping, and the returned
	 * object is used as the banner's view.
	 */
	private static View banner(AutoPartsActivity home, int i) {
		ViewPager pager = home.findViewById(R.id.view_pager);
		return (View) pager.getAdapter().instantiateItem(pager, i);
	}

	/**
	 * Counts every `MyCustomDialog` shown so far in the test, closed ones included, so the count
	 * never drops.
	 */
	private static int popups() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MyCustomDialog) n++;
		return n;
	}

	/**
	 * Reads the adapter instead of the visible rows, so rows off screen count too; entries that
	 * are not `Goods` are skipped.
	 */
	private static List<String> names(GoodsListActivity list) {
		List<String> out = new ArrayList<>();
		AdapterView<?> lv = list.findViewById(R.id.goodslist);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Goods) out.add(((Goods) o).getName());
		}
		return out;
	}

	/**
	 * Takes an `Activity` or a `Dialog`; any other object makes the cast fail.
	 */
	private static String text(Object screen, int id) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static View viewWithText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Fails with an index error if no view contains the text.
		return found.get(0);
	}
}
