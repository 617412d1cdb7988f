/*
 * Robolectric tests of the order and after-sales screens against the seeded `orders` and `returns`
 * tables of the test `server`. Each test checks what the screens show and also what they changed
 * in those tables. `fromMyPage` logs in, clicks an entry on the 牛圈 page and builds the started
 * screen through this file's `next`. That `next` returns the `ActivityController`, so tests can
 * pause and resume a screen to make it reload. `order`, `line` and `ret` return the tables' own
 * objects, so tests edit them in place to seed data or to stand for changes made elsewhere between
 * two UI steps.
 */
package com.ralrarix.app;

import static com.ralrarix.server.ShopServer.find;
import static com.ralrarix.server.ShopServer.list;
import static com.ralrarix.server.ShopServer.num;
import static com.ralrarix.server.ShopServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralrarix.app.bean.Orders;
import com.ralrarix.app.other.ProgressDialogs;
import com.ralrarix.app.util.Bimp;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.ImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Orders and after-sales: the order tabs, detail, cancel, receipt, delete, returns and parts bought before. */
public class OrderTest extends AppTest {
	/** Clicks view id on the 牛圈 page of the logged-in seeded account and starts the screen it opens. */
	private <T extends Activity> ActivityController<T> fromMyPage(int id, Class<T> screen) throws Exception {
		loginAs("13800000001");
		MySettintActivity my = Robolectric.buildActivity(MySettintActivity.class).setup().get();
		settle();
		my.findViewById(id).performClick();
		return next(my, screen);
	}

	/** Starts the screen that from started last, and lets its requests come back. */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) throws Exception {
		// Unlike the `next` in `GoodsTest`, this one also builds and sets up the started screen,
		// then settles without advancing time.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		settle();
		return c;
	}

	private static ListView listOf(Activity a, int id) { return (ListView) a.findViewById(id); }

	private static View row(ListView list, int position) {
		// Adds the header count so that `position` counts data rows; the row is a fresh view built
		// from the adapter, not the one on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	private static void clickInPopup(int id) {
		// Acts on the popup window the application showed last, such as the photo or reason
		// picker.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	private static String toast() { return ShadowToast.getTextOfLatestToast(); }

	private JsonObject order(String orderid) { return server.find("orders", "orderid", orderid); }

	/**
	 * Finds a goods line by id inside the order's `autos` array.
	 */
	private JsonObject line(String orderid, String id) { return find(list(order(orderid), "autos"), "id", id); }

	/**
	 * Scans the `returns` table for the row matching both order id and goods id; returns null if
	 * none matches.
	 */
	private JsonObject ret(String orderid, String id) {
		for (Object r : server.table("returns")) {
			JsonObject o = (JsonObject) r;
			if (str(o, "orderid").equals(orderid) && str(o, "id").equals(id)) return o;
		}
		return null;
	}

	@Test
	public void ordersShowByStatusPageOnAndRefresh() throws Exception {
		loginAs("13800000001");
		MySettintActivity my = Robolectric.buildActivity(MySettintActivity.class).setup().get();
		settle();
		int[] tabs = {R.id.daifukuan, R.id.daifahuo, R.id.daishouhuo, R.id.yiwancheng};
		String[] titles = {"待付款", "待发货", "待收货", "已完成"};
		OrderActivity tab = null;
		// Each status tab shows its title, and its first row is `201601020001` to `201601020004`
		// in turn; for example `i` = 2 gives `201601020003` for 待收货.
		for (int i = 0; i < 4; i++) {
			my.findViewById(tabs[i]).performClick();
			tab = next(my, OrderActivity.class).get();
			assertEquals(titles[i], text(tab, R.id.all_orders_text));
			assertEquals("20160102000" + (i + 1), ((Orders) listOf(tab, R.id.list).getItemAtPosition(0)).getOrderid());
		}
		ListView list = listOf(tab, R.id.list);
		assertEquals("交易取消", text(row(list, 1), R.id.order_state)); // cancelled orders are listed with the done ones
		// Copies are ids `201501011000` to `201501011011`, dated 10:10 to 10:21; for example `i` =
		// 0 gives `201501011000` at 10:10.
		for (int i = 0; i < 12; i++) { // 12 more done orders, older than the seeded ones
			JsonObject o = order("201601020004").deepCopy();
			o.addProperty("orderid", "20150101" + (1000 + i));
			o.addProperty("date", "2015-01-01 10:" + (10 + i) + ":00");
			server.table("orders").add(o);
		}
		tab.refreshData(); // as the screens that change an order reload it
		settle();
		// 14 done orders now exist, so only 10 show at first.
		assertEquals(10 + 1, list.getCount()); // the first page and the footer
		list.setSelection(list.getCount() - 1);
		settle();
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition()); // scrolled to the footer
		// State 0 is the idle scroll state, sent to the list's listener by hand because nothing
		// scrolls in the test.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		settle();
		// 14 matches the 2 seeded done orders plus the 12 copies; the last row is the copy dated
		// earliest, so the list runs newest first.
		assertEquals(14, list.getCount());
		assertEquals("201501011000", ((Orders) list.getItemAtPosition(13)).getOrderid());
	}

	@Test
	public void orderDetailShowsGoodsConsignedGoodsPaymentAndServicePhone() throws Exception {
		// The copied line gets id 8001 and source 2, so the detail lists it in the 牛栏 list and not
		// with the order's own goods.
		JsonObject consigned = line("201601020004", "5004").deepCopy();
		consigned.addProperty("id", "8001");
		consigned.addProperty("source", 2); // bought from 牛栏
		list(order("201601020004"), "autos").add(consigned);
		OrderActivity tab = fromMyPage(R.id.yiwancheng, OrderActivity.class).get();
		((ListView) row(listOf(tab, R.id.list), 0).findViewById(R.id.orderlist_item_list)).performItemClick(null, 0, 0);
		OrderDetilsActivity d = next(tab, OrderDetilsActivity.class).get();
		assertEquals("交易成功", text(d, R.id.order_state));
		assertEquals("陶瓷前刹车片", text(row(listOf(d, R.id.my_order_goods_list), 0), R.id.name));
		assertEquals("网银转账", text(d, R.id.pay_text));
		assertEquals("A1B2C3", text(d, R.id.pay_text4));
		row(listOf(d, R.id.check_order_niulan_list), 0).findViewById(R.id.apply_after_sale).performClick();
		// Applying for after-sale on that line passes its id, 8001.
		assertEquals("8001", shadowOf(d).getNextStartedActivity().getStringExtra("id"));
		d.findViewById(R.id.contact).performClick();
		// Confirming the call dialog dials the service number from the app's strings.
		ShadowDialog.getLatestDialog().findViewById(R.id.confrim).performClick();
		assertEquals("tel:" + d.getString(R.string.kefu_phone), shadowOf(d).getNextStartedActivity().getDataString());
	}

	@Test
	public void unpaidOrderIsCancelledWithAReason() throws Exception {
		OrderActivity tab = fromMyPage(R.id.daifukuan, OrderActivity.class).get();
		row(listOf(tab, R.id.list), 0).findViewById(R.id.cancel).performClick();
		CancelOrderPopupWindow pop = next(tab, CancelOrderPopupWindow.class).get();
		// Chooses reason 2; its label text is what the server stores as the reason.
		pop.findViewById(R.id.relativeLayout2).performClick();
		pop.findViewById(R.id.yes).performClick();
		settle();
		assertEquals("取消订单成功！", toast());
		assertTrue(pop.isFinishing());
		// The cancelled order gets `type` 5, and the 待付款 tab empties.
		assertEquals(5, num(order("201601020001"), "type"));
		assertEquals(text(pop, R.id.reason2_text), str(order("201601020001"), "reason"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.order_no_data_layout).getVisibility()); // gone from the tab
	}

	@Test
	public void onlyAnUnpaidOrderWithAReasonCanBeCancelled() throws Exception {
		OrderActivity tab = fromMyPage(R.id.daifukuan, OrderActivity.class).get();
		// Marking the order paid on the server makes the cancel request fail while the screen
		// still offers it.
		order("201601020001").addProperty("type", 2); // paid after the list was shown
		row(listOf(tab, R.id.list), 0).findViewById(R.id.cancel).performClick();
		CancelOrderPopupWindow pop = next(tab, CancelOrderPopupWindow.class).get();
		// Without a chosen reason nothing is sent; only a toast shows.
		pop.findViewById(R.id.yes).performClick();
		assertEquals("请选择取消原因！", toast());
		pop.findViewById(R.id.relativeLayout1).performClick();
		pop.findViewById(R.id.yes).performClick();
		settle();
		assertEquals("网络连接失败，请重试！", toast());
		// On failure the reason screen stays open and the order keeps `type` 2.
		assertFalse(pop.isFinishing());
		assertEquals(2, num(order("201601020001"), "type"));
	}

	@Test
	public void receiptIsConfirmed() throws Exception {
		OrderActivity tab = fromMyPage(R.id.daishouhuo, OrderActivity.class).get();
		row(listOf(tab, R.id.list), 0).findViewById(R.id.order_confim).performClick();
		settle();
		assertEquals("确认收货成功！", toast());
		// Confirming receipt sets `type` 4 and `canBack` 1 on the order.
		assertEquals(4, num(order("201601020003"), "type"));
		assertEquals(1, num(order("201601020003"), "canBack"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.order_no_data_layout).getVisibility());
	}

	@Test
	public void doneOrderIsDeleted() throws Exception {
		OrderActivity tab = fromMyPage(R.id.yiwancheng, OrderActivity.class).get();
		ListView list = listOf(tab, R.id.list);
		// The first done order has a return under way, so it offers no delete button; the second
		// one is deleted.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.cancel).getVisibility()); // a return is under way
		row(list, 1).findViewById(R.id.cancel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_btn).performClick();
		settle();
		assertEquals("删除订单成功！", toast());
		// Deleting only sets the `deleted` flag on the server; the list then holds the one
		// remaining order.
		assertEquals(1, num(order("201601020005"), "deleted"));
		assertEquals(1, list.getCount());
	}

	/** The return form of the first goods line of the first done order, reached through its after-sale button. */
	private ActivityController<SalereturnActivity> returnForm() throws Exception {
		OrderActivity tab = fromMyPage(R.id.yiwancheng, OrderActivity.class).get();
		ListView goods = (ListView) row(listOf(tab, R.id.list), 0).findViewById(R.id.orderlist_item_list);
		row(goods, 0).findViewById(R.id.goods_sale_after_btn).performClick();
		ServerActivity service = next(tab, ServerActivity.class).get();
		service.findViewById(R.id.sales_return).performClick();
		return next(service, SalereturnActivity.class);
	}

	@Test
	public void returnIsAppliedForWithAReasonAndAPhoto() throws Exception {
		ActivityController<SalereturnActivity> c = returnForm();
		SalereturnActivity form = c.get();
		// The return count starts at 1.
		assertEquals("1", text(form, R.id.count));
		((GridView) form.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		clickInPopup(R.id.item_popupwindows_camera);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The form is paused and stopped before the camera result arrives and restarted after, as
		// when coming back from another app.
		c.pause().stop();
		// The photo arrives as a bitmap in the `data` extra of the result.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		c.restart().resume();
		settle();
		form.findViewById(R.id.reason).performClick();
		clickInPopup(R.id.ll1);
		assertEquals("不想采购了", text(form, R.id.reason));
		// `check_btc` is ticked before every submit in these tests.
		form.findViewById(R.id.check_btc).performClick();
		form.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("提交成功！", toast());
		assertTrue(form.isFinishing());
		JsonObject r = ret("201601020004", "5004");
		// The return is stored with `status` 2, `type` 1 and one image, and the goods line moves
		// to `status` 2 with nothing left to return.
		assertEquals(2, num(r, "status"));
		assertEquals(1, num(r, "type"));
		assertEquals(1, list(r, "images").size());
		assertEquals(2, num(line("201601020004", "5004"), "status"));
		assertEquals(0, num(line("201601020004", "5004"), "canCancelNum"));
	}

	@Test
	public void returnNeedsReasonAndPhotoAndNoMoreThanCanBeReturned() throws Exception {
		SalereturnActivity form = returnForm().get();
		EditText count = (EditText) form.findViewById(R.id.count);
		// A count above the line's limit of 1 is reset to 1 with a toast, and add cannot raise it
		// either.
		count.setText("3");
		assertEquals("最大退货数量为：1", toast());
		assertEquals("1", count.getText().toString());
		form.findViewById(R.id.add).performClick();
		assertEquals("1", count.getText().toString());
		form.findViewById(R.id.check_btc).performClick();
		form.findViewById(R.id.submit).performClick();
		// Submit checks the reason first, then the photo.
		assertEquals("请选择退货原因!", toast());
		form.findViewById(R.id.reason).performClick();
		clickInPopup(R.id.ll3);
		form.findViewById(R.id.submit).performClick();
		assertEquals("请选择上传图片!", toast());
		ImageItem photo = new ImageItem();
		photo.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// The photo goes straight into the static `Bimp.tempSelectBitmap`, which is cleared at the
		// end so later tests start without it.
		Bimp.tempSelectBitmap.add(photo);
		// With nothing left to return on the server the submit fails: the form stays open and no
		// return row is added.
		line("201601020004", "5004").addProperty("canCancelNum", 0); // returned meanwhile
		form.findViewById(R.id.submit).performClick();
		settle();
		assertFalse(form.isFinishing());
		assertNull(ret("201601020004", "5004"));
		Bimp.tempSelectBitmap.clear();
	}

	@Test
	public void returnsAreTrackedEditedWithdrawnAndSentBack() throws Exception {
		ActivityController<ReturnGoodsActivity> c = fromMyPage(R.id.my_return_goods, ReturnGoodsActivity.class);
		ReturnGoodsActivity returns = c.get();
		View row = row(listOf(returns, R.id.lv_cart), 0);
		assertEquals("客服处理中", text(row, R.id.txt_state));
		String served = ConnUtil.SERVICE_URL;
		ConnUtil.SERVICE_URL = "http://127.0.0.1:1/m/"; // nothing listens: the return can't be loaded
		row.findViewById(R.id.update_apply).performClick();
		next(returns, SalereturnActivity.class).get().finish();
		settle();
		// After the failed load the form is closed, and no progress dialog may be left showing.
		assertFalse(ProgressDialogs.isShowings());
		ConnUtil.SERVICE_URL = served;
		row.findViewById(R.id.update_apply).performClick();
		SalereturnActivity form = next(returns, SalereturnActivity.class).get();
		settle(); // the application's photo is fetched to be sent again
		// The form opens with the application's stored reason.
		assertEquals("其他原因", text(form, R.id.reason));
		((EditText) form.findViewById(R.id.count)).setText("2");
		form.findViewById(R.id.check_btc).performClick();
		form.findViewById(R.id.submit).performClick();
		settle();
		assertEquals("提交成功！", toast());
		JsonObject r = ret("201601020004", "50051");
		assertEquals(2, num(r, "num"));
		// The edited return now holds 2 items, with a total of 110.0.
		assertEquals("110.0", str(r, "total"));
		// Pausing and resuming the returns screen reloads its list.
		c.pause().resume();
		settle();
		row(listOf(returns, R.id.lv_cart), 0).findViewById(R.id.cancel_apply).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_update).performClick();
		settle();
		assertEquals("提交成功!", toast());
		// Withdrawing sets the return back to `status` 1 and restores 2 returnable items on the
		// line.
		assertEquals(1, num(r, "status"));
		assertEquals(2, num(line("201601020004", "50051"), "canCancelNum"));
		// Setting `status` 3 on both the return and its line makes the row read 待退货 after a
		// reload.
		r.addProperty("status", 3); // approved by customer service
		line("201601020004", "50051").addProperty("status", 3);
		c.pause().resume();
		settle();
		row = row(listOf(returns, R.id.lv_cart), 0);
		assertEquals("待退货", text(row, R.id.txt_state));
		row.findViewById(R.id.salereturn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_update).performClick();
		settle();
		// Sending the goods back moves the return to `status` 4, shown as 退货中.
		assertEquals(4, num(r, "status"));
		assertEquals("退货中", text(row(listOf(returns, R.id.lv_cart), 0), R.id.txt_state));
	}

	@Test
	public void partsBoughtBeforePageOnAndLeadToTheirGoodsAndTheCart() throws Exception {
		// Twelve copies of paid order 2 give more bought parts than fit on one page.
		for (int i = 0; i < 12; i++) { // 12 more paid orders, older than the seeded ones
			JsonObject o = order("201601020002").deepCopy();
			o.addProperty("orderid", "20150101" + (1000 + i));
			o.addProperty("date", "2015-01-01 10:" + (10 + i) + ":00");
			server.table("orders").add(o);
		}
		ActivityController<AlreadyBuyPartsActivity> c = fromMyPage(R.id.alreadybuyparts, AlreadyBuyPartsActivity.class);
		AlreadyBuyPartsActivity parts = c.get();
		// The cart count shows 3.
		assertEquals("3", text(parts, R.id.shopcat_zi_count));
		ListView list = listOf(parts, R.id.already_buy_listview);
		View row = row(list, 0);
		// Rows are headed by month and day, and the first row is dated 01-09.
		assertEquals("01-09", text(row, R.id.current_date));
		// The wrapped adapter leaves out header and footer views, so it counts only parts: 10 on
		// the first page, 15 after paging.
		assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		settle();
		assertEquals(15, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		((ViewGroup) row.findViewById(R.id.horizontal_item)).getChildAt(0).performClick();
		Intent goods = shadowOf(parts).getNextStartedActivity();
		assertEquals(GoodsDetilsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("5001", goods.getStringExtra("goodsid"));
		c.pause().resume(); // back from the goods: page 1 again, paging on
		settle();
		assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// After the reload the paging footer is back.
		assertEquals(1, list.getFooterViewsCount());
		parts.findViewById(R.id.shopping_cart_layout).performClick();
		// The cart entry opens the shopping cart.
		assertEquals(ShoppingCartActivity.class.getName(), shadowOf(parts).getNextStartedActivity().getComponent().getClassName());
	}
}
