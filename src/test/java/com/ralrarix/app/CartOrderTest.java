/*
 * Tests shopping, checkout and payment through the app's screens. Each test checks what the
 * screens show and what ends up in the users, carts, tickets and orders of the inherited server
 * object. A guest's cart lives in the local ShoppingCartSupport store. A logged-in user's cart is
 * the "cart" list on the server user, and each line holds id, buyNum and actFlag. Most tests log
 * in, seed a cart or a ticket, and then move from screen to screen by building each activity from
 * the intent the previous screen started. next() fetches that intent and polls for it for up to
 * five seconds. The other helpers open a goods detail, fill in the quantity dialog, open
 * confirmation and payment for the whole cart, and look up orders, cart lines and bound cart rows.
 */
package com.ralrarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrarix.app.bean.OrderAffirm;
import com.ralrarix.app.bean.Orders;
import com.ralrarix.app.bean.ShoppingCartReduce;
import com.ralrarix.app.bean.Ticket;
import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.WxShareDialog;
import com.ralrarix.app.wxapi.WXPayEntryActivity;
import com.ralrarix.server.ShopServer;

import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, checkout and payment, through their screens against the server replacement. */
public class CartOrderTest extends AppTest {
	@Test
	public void addToCartWithSpecAndQuantityAsGuestAndAsUser() throws Exception {
		GoodsDetilsActivity lamp = detail("5001");
		lamp.findViewById(R.id.bt_add_shopping).performClick();
		confirmCount("2");
		assertEquals(2, new ShoppingCartSupport(lamp).getCartCount("50011")); // the preselected 白光
		assertEquals("2", text(lamp, R.id.shopcat_count));
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

		loginAs("13800000001");
		GoodsDetilsActivity pads = detail("5004");
		assertEquals("3", text(pads, R.id.shopcat_count));
		pads.findViewById(R.id.bt_add_shopping).performClick();
		confirmCount("3");
		settle();
		assertEquals("6", text(pads, R.id.shopcat_count));
		assertEquals(5, ShopServer.num(line("1", "5004"), "buyNum"));
		// The gift screen for 7001, with discountType 1, creates a server line with buyNum 2 and
		// actFlag 1. The badge becomes 8.
		GiftActivity gift = Robolectric.buildActivity(GiftActivity.class,
				new Intent().putExtra("type", 1).putExtra("id", "7001").putExtra("discountType", 1)).setup().get();
		settle();
		gift.findViewById(R.id.add_btn).performClick();
		confirmCount("2");
		settle();
		assertEquals("2 1", line("1", "7001").get("buyNum") + " " + line("1", "7001").get("actFlag"));
		GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent().putExtra("alias", "大灯-LED大灯")).setup().get();
		passTime(300); // the list asks 300 ms late
		settle();
		ListView goods = (ListView) list.findViewById(R.id.goodslist);
		// The first data row sits after the header rows. Its quick-add button adds one piece of
		// 5001 without a dialog, which takes the badge from 8 to 9.
		goods.getAdapter().getView(goods.getHeaderViewsCount(), null, goods).findViewById(R.id.add_shopping_layout).performClick();
		settle();
		assertEquals("9", text(list, R.id.shopcat_count));
		assertEquals(1, ShopServer.num(line("1", "5001"), "buyNum"));
	}

	@Test
	public void aFullCartOpensItsDialogAndTheStockLimitsAnAdd() throws Exception {
		// 999 pieces of 5002 fill the guest cart, so any further add opens the "cart full" dialog
		// instead of adding.
		new ShoppingCartSupport(RuntimeEnvironment.getApplication()).addShoppingCart("5002", 999, 0, "45.00", 0);
		GoodsDetilsActivity guest = detail("5004");
		guest.findViewById(R.id.bt_add_shopping).performClick();
		confirmCount("1");
		assertFullDialogLeadsToTheCart();

		// User 2 already has 998 pieces. Asking for 5 more of 5002 adds only 1, which brings the
		// total to 999, and the full dialog is still shown.
		ShopServer.list(server.user("2"), "cart").add(ShopServer.obj("id", "5004", "buyNum", 998, "actFlag", 100));
		loginAs("13800000002");
		GoodsDetilsActivity user = detail("5002");
		user.findViewById(R.id.bt_add_shopping).performClick();
		confirmCount("5");
		settle();
		assertEquals(1, ShopServer.num(line("2", "5002"), "buyNum"));
		assertFullDialogLeadsToTheCart();

		// Removing the 998-piece line makes room again. Goods 5007 only has 5 in stock, so the
		// extra 1 asked for next is refused and the line stays at 5.
		ShopServer.list(server.user("2"), "cart").remove(0);
		GoodsDetilsActivity wires = detail("5007");
		for (String count : new String[] { "5", "1" }) {
			wires.findViewById(R.id.bt_add_shopping).performClick();
			confirmCount(count);
			settle();
		}
		assertEquals("库存不足！", ShadowToast.getTextOfLatestToast());
		assertEquals(5, ShopServer.num(line("2", "5007"), "buyNum"));
	}

	@Test
	public void cartCountsStayWithinOneTheStockAnd999() throws Exception {
		// The seeded lines hold 5007 at its stock of 5, 5002 at 1 and 5004 at 993, which is 999
		// pieces in all.
		for (Object[] l : new Object[][] { { "5007", 5 }, { "5002", 1 }, { "5004", 993 } }) {
			ShopServer.list(server.user("2"), "cart").add(ShopServer.obj("id", l[0], "buyNum", l[1], "actFlag", 100));
		}
		loginAs("13800000002");
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		settle();
		assertEquals("当前最多买5件", text(row(cart, 0), R.id.autosnum));
		// add at the stock limit and minus at 1 both do nothing and show no toast. add on row 1 at
		// 999 pieces shows the cart-limit toast. minus on row 2 takes 993 down to 992, so the
		// title shows 998.
		row(cart, 0).findViewById(R.id.add).performClick();
		row(cart, 1).findViewById(R.id.minus).performClick();
		settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		row(cart, 1).findViewById(R.id.add).performClick();
		assertEquals("购物车只能装999个商品！", ShadowToast.getTextOfLatestToast());
		row(cart, 2).findViewById(R.id.minus).performClick();
		settle();
		assertEquals("5 1 992", line("2", "5007").get("buyNum") + " " + line("2", "5002").get("buyNum") + " " + line("2", "5004").get("buyNum"));
		assertEquals("购物车(998)", text(cart, R.id.topbar_title));
	}

	@Test
	public void aReloadedCartStillTakesAnAdd() throws Exception {
		for (Object[] l : new Object[][] { { "5002", 1 }, { "5004", 500 } }) {
			ShopServer.list(server.user("2"), "cart").add(ShopServer.obj("id", l[0], "buyNum", l[1], "actFlag", 100));
		}
		loginAs("13800000002");
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		settle();
		// Row 0 opens the goods detail. A RESULT_OK reply with addcart=1 makes the cart reload
		// before the add below is tried.
		row(cart, 0).findViewById(R.id.item_layout).performClick();
		Intent detail = shadowOf(cart).getNextStartedActivity();
		shadowOf(cart).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("addcart", 1));
		settle();
		row(cart, 0).findViewById(R.id.add).performClick();
		settle();
		assertEquals(null, ShadowToast.getTextOfLatestToast()); // 501 pieces, not counted twice
		assertEquals(2, line("2", "5002").get("buyNum").getAsInt());
	}

	@Test
	public void buyNowSkipsTheCart() throws Exception {
		loginAs("13800000001");
		GoodsDetilsActivity lamp = detail("5001");
		// Buy now with two lamps goes straight to confirmation with a total of 460.00, plus a
		// delivery fee of 10.00. The three pieces in the server cart are left unchanged.
		lamp.findViewById(R.id.direct_buy_layout).performClick();
		confirmCount("2");
		Intent affirm = next();
		assertEquals("460.00", affirm.getStringExtra("total"));
		OrderAffirmActivity a = Robolectric.buildActivity(OrderAffirmActivity.class, affirm).setup().get();
		settle();
		assertEquals("合    计：￥460.00", text(a, R.id.sum_price));
		assertEquals("配送费：￥10.00", text(a, R.id.distribution_price));
		assertEquals(3, server.cartNum(server.user("1")));
	}

	@Test
	public void cartLogsInChangesACountAndASpecDeletesALineAndGoesToCheckout() throws Exception {
		new ShoppingCartSupport(RuntimeEnvironment.getApplication()).addShoppingCart("5002", 1, 0, "45.00", 0);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		settle();
		// The guest's single piece of 5002 is merged into the account once login returns RESULT_OK
		// to the cart.
		cart.findViewById(R.id.login_text).performClick();
		Intent login = next();
		loginAs("13800000001");
		shadowOf(cart).receiveResult(login, Activity.RESULT_OK, null);
		settle();
		assertEquals("购物车(4)", text(cart, R.id.topbar_title)); // the account's two lines and the guest's one
		row(cart, 0).findViewById(R.id.add).performClick();
		settle();
		assertEquals("购物车(5)", text(cart, R.id.topbar_title));
		assertEquals(3, ShopServer.num(line("1", "5004"), "buyNum"));

		cart.findViewById(R.id.edit_button).performClick();
		row(cart, 1).findViewById(R.id.goods_specification).performClick();
		settle();
		ViewGroup specs = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.specification_list);
		TextView yellow = (TextView) ((ViewGroup) ((ViewGroup) specs.getChildAt(1)).getChildAt(0)).getChildAt(1);
		assertEquals("黄光", yellow.getText().toString());
		yellow.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertEquals("null 1", line("1", "50011") + " " + line("1", "50012").get("buyNum"));
		row(cart, 2).findViewById(R.id.goods_checkbox).performClick(); // the changed line alone, now the last
		// In edit mode, clearing deletes the checked lines once the confirm dialog is accepted.
		// This takes the title back to 4.
		cart.findViewById(R.id.clearing).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertEquals(null, line("1", "50012"));
		assertEquals("购物车(4)", text(cart, R.id.topbar_title));

		// The second click leaves edit mode. After all lines are selected, clearing now opens
		// checkout with a total of 249.00 instead of deleting.
		cart.findViewById(R.id.edit_button).performClick();
		cart.findViewById(R.id.checkbox).performClick(); // all selected
		cart.findViewById(R.id.clearing).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals(OrderAffirmActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals("249.00", checkout.getStringExtra("total"));
	}

	@Test
	public void guestCartIsPricedByTheServerWithItsSpendAndSaveLevel() throws Exception {
		ShoppingCartSupport local = new ShoppingCartSupport(RuntimeEnvironment.getApplication());
		local.addShoppingCart("5006", 3, 0, "32.00", 0);
		local.addShoppingCart("50012", 1, 0, "220.00", 0);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		settle();
		assertEquals("总价：￥316.00", text(cart, R.id.total_text));
		assertEquals("黄光", text(row(cart, 0), R.id.goods_discribe).split(":")[1]);
		assertEquals("满减(满100减10,还差4.00元)", text(row(cart, 1), R.id.goodsstate_name));
		assertEquals(View.GONE, cart.findViewById(R.id.reduce_text).getVisibility());
		row(cart, 1).findViewById(R.id.add).performClick();
		assertEquals(4, local.getCartCount("5006"));
		assertEquals("优惠：￥10", text(cart, R.id.reduce_text));
		cart.findViewById(R.id.clearing).performClick();
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals("10", ((ShoppingCartReduce) checkout.getSerializableExtra("suplierReducetotal")).getReduce());
	}

	@Test
	public void confirmationTakesAPickupPointAnInvoiceAndARemark() throws Exception {
		loginAs("13800000001");
		OrderAffirmActivity a = affirm();
		assertEquals("配送费：￥10.00", text(a, R.id.distribution_price));
		a.findViewById(R.id.distributionway_layout).performClick();
		ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.distributionway_item);
		// Choosing the second way, pickup, fills in a pickup address.
		ways.performItemClick(ways.getAdapter().getView(1, null, ways), 1, 1);
		assertEquals("杭州市西湖区文三路100号", text(a, R.id.owncarrydot_text));
		a.findViewById(R.id.owncarrydot_layout).performClick();
		Intent toDots = shadowOf(a).getNextStartedActivity();
		// The pickup list holds one point. Its result intent is handed back to the confirmation
		// with receiveResult, in the same way the app returns it.
		OrderOwnCarryDotListActivity dots = Robolectric.buildActivity(OrderOwnCarryDotListActivity.class, toDots).setup().get();
		settle();
		ListView list = (ListView) dots.findViewById(R.id.list_title_tv_left);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(a).receiveResult(toDots, Activity.RESULT_OK, shadowOf(dots).getResultIntent());
		assertEquals("西湖自提点    0571-88000001", text(a, R.id.name_phone_text));
		a.findViewById(R.id.invoice_btn).performClick();
		assertEquals("个人", text(a, R.id.invoice_title));
		((EditText) a.findViewById(R.id.remark_edit)).setText("下午送");
		// Because pickup was chosen, the submitted OrderAffirm carries a delivery fee of 0.00
		// along with the pickup point, the invoice and the remark.
		a.findViewById(R.id.submit_btn).performClick();
		OrderAffirm o = (OrderAffirm) shadowOf(a).getNextStartedActivity().getSerializableExtra("orderaffirm");
		assertEquals("2 1 1 1 下午送 0.00", o.getType() + " " + o.getTakeid() + " " + o.getBillid() + " " + o.getBuse() + " "
				+ o.getRemark() + " " + o.getDeliverFee());
	}

	@Test
	public void confirmationWantsAGarageNameAndAPickupPoint() throws Exception {
		// An empty garageName blocks submission with a dialog. Confirming it opens
		// PersonCenterUpdateActivity with flag 5, and the name it returns removes the block.
		server.user("1").addProperty("garageName", "");
		loginAs("13800000001");
		UserInfoManager.getInstance(RuntimeEnvironment.getApplication()).setDefaultAddressObj("{\"id\":9,\"name\":\"张三\",\"phone\":\"13800000001\","
				+ "\"provId\":12596,\"provName\":\"浙江省\",\"cityId\":12600,\"cityName\":\"宁波市\",\"areaId\":12602,\"areaName\":\"江北区\",\"detail\":\"人民路2号\"}");
		// The default address is in 江北区, where there is no pickup point, so choosing pickup leaves
		// the prompt in place and submitting is refused.
		OrderAffirmActivity a = affirm();
		a.findViewById(R.id.submit_btn).performClick();
		assertEquals("请先填写汽修厂名称，再提交订单", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Intent garage = next();
		assertEquals(PersonCenterUpdateActivity.class.getName() + " 5", garage.getComponent().getClassName() + " " + garage.getIntExtra("flag", 0));
		shadowOf(a).receiveResult(garage, Activity.RESULT_OK, new Intent().putExtra("garageName", "张记修车行"));
		a.findViewById(R.id.distributionway_layout).performClick();
		ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.distributionway_item);
		ways.performItemClick(ways.getAdapter().getView(1, null, ways), 1, 1);
		assertEquals("请选择自提点", text(a, R.id.owncarrydot_text)); // none in 江北区
		a.findViewById(R.id.submit_btn).performClick();
		assertEquals("请选择自提点", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void submitAndPayByBankTransferGivesTheOrderItsCode() throws Exception {
		loginAs("13800000001");
		PayMoneyActivity pay = payMoney();
		// A ticket worth 20 is applied without being picked: 376 − 20 = 356.
		assertEquals("-￥20", text(pay, R.id.redpacket_ticket));
		assertEquals("￥356.0", text(pay, R.id.summation));
		// paymentlist_4 is bank transfer. The order is stored with paytype 5 and type 2, and
		// ticket 2 is marked with status 2.
		pay.findViewById(R.id.paymentlist_4).performClick();
		pay.findViewById(R.id.paymoney).performClick();
		PayTransferActivity done = Robolectric.buildActivity(PayTransferActivity.class, next()).setup().get();
		JsonObject order = order(-1);
		String id = order.get("orderid").getAsString(), code = order.get("remitIdentifyCode").getAsString();
		assertEquals("订单提交成功! 订单编号：" + id + " " + code, text(done, R.id.title) + " " + text(done, R.id.memo) + " " + text(done, R.id.udid));
		assertEquals("2 356.00 5 2", order.get("type").getAsInt() + " " + order.get("total").getAsString() + " "
				+ order.get("paytype").getAsInt() + " " + ShopServer.num(ShopServer.find(ShopServer.list(server.user("1"), "tickets"), "id", "2"), "status"));
		ShadowDialog.getLatestDialog().dismiss(); // the red packet offer
		// lock_order opens the order list, and the new order is its first data row.
		done.findViewById(R.id.lock_order).performClick();
		OrderActivity toShip = Robolectric.buildActivity(OrderActivity.class, next()).setup().get();
		settle();
		ListView list = (ListView) toShip.findViewById(R.id.list);
		assertEquals(id, ((Orders) list.getItemAtPosition(list.getHeaderViewsCount())).getOrderid());
		OrderDetilsActivity detail = Robolectric.buildActivity(OrderDetilsActivity.class, new Intent().putExtra("orderid", id)).setup().get();
		settle();
		assertEquals("网银转账 " + code, text(detail, R.id.pay_text) + " " + text(detail, R.id.pay_text4));
		// The copy button puts the bank details and the order's remit code on the clipboard.
		detail.findViewById(R.id.pay_info_copy).performClick();
		assertEquals("户名：示例摩配有限公司 开户行：中国工商银行示例支行 账号：6222 0000 0000 0000 000 " + code,
				((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.packet).getVisibility()); // paid over the red packet's minimum
		// Once the order is paid, the server cart is empty.
		assertEquals(0, ShopServer.list(server.user("1"), "cart").size());
	}

	@Test
	public void alipayAndWechatStandInsLeaveTheOrdersUnpaid() throws Exception {
		ShopServer.list(server.user("2"), "cart").add(ShopServer.obj("id", "5002", "buyNum", 1, "actFlag", 100));
		loginAs("13800000002");
		PayMoneyActivity pay = payMoney();
		// paymentlist_1 (Alipay) fails with a toast and starts no screen.
		pay.findViewById(R.id.paymentlist_1).performClick();
		pay.findViewById(R.id.paymoney).performClick();
		settle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast()); // no merchant key to sign the Alipay order with
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		CowbigHelpActivity.cowbighelps = null; // no buy-for-me list is open (an earlier test's screen may be held there)
		// paymentlist_2 (WeChat) first opens the result screen in state 3. The WXPayEntryActivity
		// built next reports state 1, which the result screen shows as a failure.
		pay.findViewById(R.id.paymentlist_2).performClick();
		pay.findViewById(R.id.paymoney).performClick();
		assertEquals(3, next().getIntExtra("state", 0)); // the result screen waits for WeChat's answer
		Robolectric.buildActivity(WXPayEntryActivity.class, next()).setup();
		Intent result = next();
		assertEquals(1, result.getIntExtra("state", 0));
		PayTransferActivity shown = Robolectric.buildActivity(PayTransferActivity.class, result).setup().get();
		assertEquals("支付失败!", text(shown, R.id.title));
		// 5000 ms later, the failed result screen starts another screen with type 1.
		passTime(5000);
		assertEquals(1, next().getIntExtra("type", 0));
		assertEquals(result.getStringExtra("orderid"), order(-1).get("orderid").getAsString());
		// Each attempt made an order: i = −2 is paytype 1 (Alipay) and i = −1 is paytype 2
		// (WeChat). Both stay type 1 for user 2.
		for (int i = -2; i < 0; i++) {
			assertEquals((3 + i) + " 1 2", order(i).get("paytype") + " " + order(i).get("type") + " " + order(i).get("userid").getAsString());
		}
	}

	@Test
	public void payAnUnpaidOrderByUnionPayFromItsDetailThenByBankTransferFromTheList() throws Exception {
		loginAs("13800000001");
		// The seeded order 201601020001 is unpaid and costs 146.00.
		OrderDetilsActivity detail = Robolectric.buildActivity(OrderDetilsActivity.class, new Intent().putExtra("orderid", "201601020001")).setup().get();
		settle();
		detail.findViewById(R.id.pay_btn).performClick();
		PayMoneyDialogActivity dialog = Robolectric.buildActivity(PayMoneyDialogActivity.class, next()).setup().get();
		assertEquals("订单编号：201601020001 ￥146.00", text(dialog, R.id.orderid) + " " + text(dialog, R.id.price_text));
		// paymentlist2 is UnionPay. Its activity's result goes back to the dialog, which shows the
		// failure toast and state 1, and the order gets paytype 3 but stays type 1.
		dialog.findViewById(R.id.paymentlist2).performClick();
		dialog.findViewById(R.id.button_confirm).performClick();
		Intent toUnionPay = next();
		PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, toUnionPay).setup().get();
		shadowOf(dialog).receiveResult(toUnionPay, Activity.RESULT_OK, shadowOf(unionPay).getResultIntent());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, next().getIntExtra("state", 0));
		JsonObject order = server.find("orders", "orderid", "201601020001");
		assertEquals("3 1", order.get("paytype") + " " + order.get("type"));

		// The list opened with type 1 shows unpaid orders. Paying the first one by paymentlist5
		// (bank transfer) returns state 2 and sendRed 1.
		OrderActivity toPay = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("type", 1)).setup().get();
		settle();
		ListView list = (ListView) toPay.findViewById(R.id.list);
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.pay).performClick();
		dialog = Robolectric.buildActivity(PayMoneyDialogActivity.class, next()).setup().get();
		dialog.findViewById(R.id.paymentlist5).performClick();
		dialog.findViewById(R.id.button_confirm).performClick();
		Intent result = next();
		assertEquals("2 1", result.getIntExtra("state", 0) + " " + result.getIntExtra("sendRed", 0));
		assertEquals(order.get("remitIdentifyCode").getAsString(), result.getStringExtra("remitIdentifyCode"));
		// order is the server's own record, so these reads show the change the bank-transfer
		// payment made to it.
		assertEquals("5 2", order.get("paytype") + " " + order.get("type"));
	}

	@Test
	public void theResultShowsTheTransferCodeAndSharesTheRedPacket() throws Exception {
		// The result screen is built straight from extras. state 2 and sendRed 1 open the red
		// packet dialog, and shareh5 gives it a page to share.
		PayTransferActivity result = Robolectric.buildActivity(PayTransferActivity.class, new Intent().putExtra("state", 2)
				.putExtra("orderid", "201601020001").putExtra("remitIdentifyCode", "A1B2C3").putExtra("sendRed", 1)
				.putExtra("shareh5", ConnUtil.SERVICE_URL + "page/help.htm?id=share")).setup().get();
		assertEquals("订单编号：201601020001", text(result, R.id.memo));
		assertEquals("A1B2C3", text(result, R.id.udid));
		// The packet dialog's button opens a WxShareDialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.lqbutton_view).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof WxShareDialog);
		share.findViewById(R.id.wx_layout).performClick(); // the share stand-in reports cancelled
		assertTrue(share.isShowing());
		// lock_order opens the order list with type 2.
		result.findViewById(R.id.lock_order).performClick();
		Intent orders = next();
		assertEquals(OrderActivity.class.getName() + " 2", orders.getComponent().getClassName() + " " + orders.getIntExtra("type", 0));
	}

	@Test
	public void aCouponAndPointsWithinTheRuleLowerTheTotal() throws Exception {
		loginAs("13800000001");
		PayMoneyActivity pay = payMoney();
		// Two tickets are usable. Picking 满100减10 takes the 376 total down to 366.0.
		assertEquals("2张红包礼券可用", text(pay, R.id.redpacket_ticket_memo));
		pay.findViewById(R.id.redpacket_ticket_layout).performClick();
		ListView tickets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.red_packet_item);
		tickets.performItemClick(tickets.getAdapter().getView(0, null, tickets), 0, 0); // 满100减10
		assertEquals("￥366.0", text(pay, R.id.summation));
		assertEquals("最多可抵扣  5.3元", text(pay, R.id.cowdung_discount_memo));
		pay.findViewById(R.id.cowdung_discount_layout).performClick();
		EditText points = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_cowdung);
		// At most 5.3 yuan can be taken off with points, so the 600 typed is cut to 530, at 100
		// points per yuan. 366 − 5.3 = 360.7.
		points.setText("600");
		assertEquals("530", points.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals("￥360.7", text(pay, R.id.summation));
		pay.findViewById(R.id.paymentlist_4).performClick();
		pay.findViewById(R.id.paymoney).performClick();
		settle();
		// The order stores fenworth 5.30, the user's points fall to 0 and ticket 1 gets status 2.
		JsonObject user = server.user("1"), order = order(-1);
		assertEquals("5.30 360.70 0 2", order.get("fenworth").getAsString() + " " + order.get("total").getAsString() + " "
				+ user.get("fen").getAsInt() + " " + ShopServer.num(ShopServer.find(ShopServer.list(user, "tickets"), "id", "1"), "status"));
	}

	@Test
	public void aCouponCoveringTheTotalThenDroppedStillAsksForAPayType() throws Exception {
		loginAs("13800000001");
		// Ticket 9 is worth 1000 with a minimum of 0, so it covers the whole total.
		ShopServer.list(server.user("1"), "tickets").add(JsonParser.parseString("{\"id\":\"9\",\"name\":\"满0减1000\","
				+ "\"desc\":\"全场通用\",\"worth\":\"1000\",\"minPrice\":\"0\",\"expireDt\":\"2098-01-01\",\"status\":1,\"type\":1}"));
		int orders = server.table("orders").size();
		PayMoneyActivity pay = payMoney();
		// Picking the ticket twice shows that selecting it again keeps the total at zero and does
		// not go negative.
		for (int pick = 0; pick < 2; pick++) { // the total is 0 each time
			pay.findViewById(R.id.redpacket_ticket_layout).performClick();
			ListView tickets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.red_packet_item);
			for (int i = 0; i < tickets.getCount(); i++) {
				if (((Ticket) tickets.getItemAtPosition(i)).getId().equals("9")) {
					tickets.performItemClick(tickets.getAdapter().getView(i, null, tickets), i, i);
				}
			}
		}
		assertEquals("￥0.0", text(pay, R.id.summation));
		pay.findViewById(R.id.redpacket_ticket_layout).performClick();
		// Dropping the ticket brings the total back. With no payment type chosen, paying is
		// refused and no order is stored.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_red_packet).performClick();
		pay.findViewById(R.id.paymoney).performClick();
		settle();
		assertEquals("请选择支付方式!", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, server.table("orders").size());
	}

	/** The payment screen that the confirmation of the logged-in user's whole cart opens. */
	private PayMoneyActivity payMoney() throws Exception {
		OrderAffirmActivity a = affirm();
		// Submitting the confirmation starts the payment screen, which is built from that intent.
		a.findViewById(R.id.submit_btn).performClick();
		PayMoneyActivity pay = Robolectric.buildActivity(PayMoneyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		settle();
		return pay;
	}

	/** The order confirmation of the logged-in user's whole cart, as the cart's checkout opens it. */
	private OrderAffirmActivity affirm() throws Exception {
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		settle();
		// Checkout relies on the cart's default selection when it opens.
		cart.findViewById(R.id.clearing).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		OrderAffirmActivity a = Robolectric.buildActivity(OrderAffirmActivity.class, next).setup().get();
		settle();
		return a;
	}

	private static void assertFullDialogLeadsToTheCart() throws InterruptedException {
		// The dialog's text view is read from the window's decor view.
		assertEquals("购物车已满", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(ShoppingCartActivity.class.getName(), next().getComponent().getClassName());
	}

	private GoodsDetilsActivity detail(String goodsid) throws InterruptedException {
		// The goods id is passed as the "goodsid" extra.
		GoodsDetilsActivity d = Robolectric.buildActivity(GoodsDetilsActivity.class, new Intent().putExtra("goodsid", goodsid)).setup().get();
		settle();
		return d;
	}

	/** Types the count into the open spec and quantity dialog and confirms it. */
	private static void confirmCount(String count) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.product_dialog_count)).setText(count);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
	}

	/** The screen the app started last, waiting up to 5 s for the server replies that lead to it. */
	private static Intent next() throws InterruptedException {
		Intent next = null;
		// The loop runs 50 times, 100 ms apart, and idles the main looper each time so that posted
		// callbacks run. It asks the application, so a screen started by any activity is found,
		// and it returns null if none is started.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next;
	}

	/** Order i of the server's orders, counted from the end when negative. */
	private JsonObject order(int i) {
		// For negative i the index is counted from the end, so −1 is the last order.
		return server.table("orders").get(i < 0 ? server.table("orders").size() + i : i).getAsJsonObject();
	}

	private JsonObject line(String userid, String id) {
		// Returns null when the user's cart has no line for id.
		return ShopServer.find(ShopServer.list(server.user(userid), "cart"), "id", id);
	}

	/** Row pos of the screen's list, as its adapter binds it. */
	private static View row(ShoppingCartActivity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.purchase_listview);
		// getView is called with no convertView, so each call binds a new row that is not attached
		// to the list. Clicks on it still reach the listeners the adapter set.
		return list.getAdapter().getView(pos, null, list);
	}
}
