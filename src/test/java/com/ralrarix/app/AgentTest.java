/*
 * Exercises buy-for-me requests against the per-test ShopServer: posting one with a photo and an
 * address, tracking requests across the pending, unfinished and completed lists, and paying for a
 * quoted one. Screen changes, taps and view texts come from CattlePenTest's helpers, and scrolling
 * comes from ArticleTest's. agent reads a request's server record by agentid, so each action is
 * checked on screen and in storage. confirm covers the common two steps of a row button opening a
 * dialog whose confirm sends the change.
 */
package com.ralrarix.app;

import static com.ralrarix.app.ArticleTest.scrollToEnd;
import static com.ralrarix.app.CattlePenTest.back;
import static com.ralrarix.app.CattlePenTest.click;
import static com.ralrarix.app.CattlePenTest.next;
import static com.ralrarix.app.CattlePenTest.row;
import static com.ralrarix.app.CattlePenTest.tap;
import static com.ralrarix.app.CattlePenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrarix.app.bean.AgentBan;
import com.ralrarix.app.util.ConnUtil;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 牛大帮购: buy-for-me requests, their tracking and payment. */
public class AgentTest extends AppTest {
	/**
	 * Looks the request up in the agents table by agentid. aQuotedRequestPaidButLeftUnpaid changes
	 * the returned object, and the server then answers with that change.
	 */
	JsonObject agent(String id) { return server.find("agents", "agentid", id); }

	/** My requests as the home screen opens them. */
	static CowbigHelpActivity requests() throws Exception {
		// setup followed by settle, so the pending list holds its first page before any assert.
		CowbigHelpActivity help = Robolectric.buildActivity(CowbigHelpActivity.class).setup().get();
		settle();
		return help;
	}

	/** Taps a row's button, then the confirm of the dialog it opens. */
	static void confirm(View row, int button, int ok) throws Exception {
		row.findViewById(button).performClick();
		// getLatestDialog is the dialog the button just opened. ok names its confirm id, which
		// differs by dialog: goodsdatails_z for the call prompt and confirm for cancel or delete.
		ShadowDialog.getLatestDialog().findViewById(ok).performClick();
		settle();
	}

	@Test
	public void aRequestPostedWithAPhotoAndAnAddress() throws Exception {
		// Without a login, the photo button only shows a toast, and the no_login view is visible.
		DemandActivity guest = Robolectric.buildActivity(DemandActivity.class).setup().get();
		click(guest, R.id.add_photo_linearlayout);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, guest.findViewById(R.id.no_login).getVisibility());

		loginAs("13800000001");
		// The controller is kept so the screen can be paused and resumed once the address list
		// finishes.
		ActivityController<DemandActivity> shown = Robolectric.buildActivity(DemandActivity.class).setup();
		DemandActivity demand = shown.get();
		// Moves the clock 500 ms so delayed posts run before the checks.
		passTime(500);
		assertFalse(demand.findViewById(R.id.order_buy_button).isEnabled()); // nothing to ask for yet
		// The form starts with the account's default address.
		assertEquals("张三 浙江省杭州市西湖区文三路1号", text(demand, R.id.tv_name) + " " + text(demand, R.id.address_text));
		click(demand, R.id.help_pay_top_advertisement_text);
		CowbigHelpPayWebActivity process = next(demand, CowbigHelpPayWebActivity.class);
		assertEquals("牛大帮购流程", text(process, R.id.topbar_title));
		click(demand, R.id.lin_address);
		AddressManageActivity addresses = next(demand, AddressManageActivity.class);
		// Tapping row 1 picks that address and finishes the list, and resuming the request screen
		// shows it.
		tap((AdapterView<?>) addresses.findViewById(R.id.address_listview), 1);
		settle();
		assertTrue(addresses.isFinishing());
		shown.pause().resume();
		assertEquals("浙江省宁波市鄞州区中山路9号", text(demand, R.id.address_text));

		click(demand, R.id.add_photo_linearlayout);
		// The dialog's img option starts an ACTION_PICK. A real 40x30 PNG is written to a temp
		// file and returned as the pick result, so the upload has bytes to send.
		ShadowDialog.getLatestDialog().findViewById(R.id.img).performClick();
		Intent pick = shadowOf(demand).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = File.createTempFile("vin", ".png");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		shadowOf(demand).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		settle();
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		// An uploaded photo enables the submit button.
		assertTrue(demand.findViewById(R.id.order_buy_button).isEnabled());
		((TextView) demand.findViewById(R.id.help_pay_edit_text)).setText("求购鄞州店用的机油滤芯");
		click(demand, R.id.order_buy_button);
		DemandResultActivity result = next(demand, DemandResultActivity.class);
		// The new request is stored under agentid 4, with stage and agentStatus at 0, and its vin
		// holds the uploaded image's path.
		JsonObject posted = agent("4");
		assertEquals("0 0 求购鄞州店用的机油滤芯 浙江省宁波市鄞州区中山路9号", posted.get("stage") + " " + posted.get("agentStatus") + " "
				+ posted.get("title").getAsString() + " " + posted.get("address").getAsString());
		assertTrue(posted.get("vin").getAsString().contains("/img/"));

		click(result, R.id.tv_demand_result_check);
		CowbigHelpActivity help = next(result, CowbigHelpActivity.class);
		AdapterView<?> pending = help.findViewById(R.id.pending_audit_listview);
		// Two requests are now pending: the new one is listed first, then the one the account had.
		assertEquals(2, pending.getCount());
		assertEquals(posted.get("code").getAsString(), ((AgentBan) pending.getAdapter().getItem(0)).getCode());
	}

	@Test
	public void requestsTrackedCancelledDeletedAndTheAgentCalled() throws Exception {
		loginAs("13800000001");
		CowbigHelpActivity help = requests();
		AdapterView<?> pending = help.findViewById(R.id.pending_audit_listview);
		// One request awaits review. Its service button opens a call prompt whose confirm starts
		// ACTION_CALL to the service number.
		assertEquals(1, pending.getCount());
		assertEquals("待审核", text(row(pending, 0), R.id.order_state));
		confirm(row(pending, 0), R.id.contact_service, R.id.goodsdatails_z);
		Intent call = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getData());
		// The first cancel sets agentStatus to 99 and keeps the row as cancelled. The same button
		// on a cancelled row deletes it, which empties the list, shows view_layout and sets
		// deleted to 1.
		confirm(row(pending, 0), R.id.cancel_order, R.id.confirm);
		assertEquals("已取消", text(row(pending, 0), R.id.order_state));
		assertEquals(99, agent("1").get("agentStatus").getAsInt());
		confirm(row(pending, 0), R.id.cancel_order, R.id.confirm);
		assertEquals(0, pending.getCount());
		assertEquals(View.VISIBLE, help.findViewById(R.id.view_layout).getVisibility());
		assertEquals(1, agent("1").get("deleted").getAsInt());

		// no_achice_layout switches to unfinished requests. Their first row is request 2, quoted
		// at 320.00.
		click(help, R.id.no_achice_layout);
		AdapterView<?> open = help.findViewById(R.id.unfinished_listview);
		assertEquals("待支付 总金额￥320.00", text(row(open, 0), R.id.agent_order_state) + " " + text(row(open, 0), R.id.agent_type));
		tap(open, 0);
		DemandDetailsActivity detail = next(help, DemandDetailsActivity.class);
		assertEquals("NB201601080002 ￥ 320.00", text(detail, R.id.tv_autobuy_detail_number) + " " + text(detail, R.id.tv_car_detail_title));
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.lv_car_detail_goods)).getAdapter().getCount());
		assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.gridView_autobuy_detail)).getAdapter().getCount()); // VIN + one photo
		// achice_layout switches to the completed list. Deleting its finished row marks request 3
		// deleted.
		click(help, R.id.achice_layout);
		AdapterView<?> done = help.findViewById(R.id.completed_listview);
		assertEquals("已完成", text(row(done, 0), R.id.agent_order_state));
		confirm(row(done, 0), R.id.agent_cancel_order, R.id.confirm);
		assertEquals(0, done.getCount());
		assertEquals(1, agent("3").get("deleted").getAsInt());
	}

	@Test
	public void aQuotedRequestPaidButLeftUnpaid() throws Exception {
		loginAs("13800000001");
		CowbigHelpActivity help = requests();
		click(help, R.id.no_achice_layout);
		AdapterView<?> open = help.findViewById(R.id.unfinished_listview);
		tap(open, 0);
		DemandDetailsActivity detail = next(help, DemandDetailsActivity.class);
		// The detail screen's buy button starts payment with the request's code and price as
		// extras.
		click(detail, R.id.tv_car_detail_buy);
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals("NB201601080002 320.00", buy.getStringExtra("code") + " " + buy.getStringExtra("price"));

		row(open, 0).findViewById(R.id.agent_contact_service).performClick(); // 立即支付
		CowbigHelpPayMoneyActivity pay = next(help, CowbigHelpPayMoneyActivity.class);
		// Paying with no method chosen fails with a toast; paytype3 then leads to the UnionPay
		// PayActivity.
		click(pay, R.id.payedrep); // no way of payment chosen
		assertEquals("支付调用失败!", ShadowToast.getTextOfLatestToast());
		click(pay, R.id.paytype3);
		click(pay, R.id.payedrep);
		PayActivity unionPay = next(pay, PayActivity.class);
		// Handing back the finished UnionPay screen with its default result counts as cancelled.
		// The pay screen shows a toast and finishes, and the server keeps one payment record while
		// type stays 1.
		back(unionPay, pay);
		assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
		assertEquals(1, agent("2").getAsJsonArray("payments").size());
		assertEquals(1, agent("2").get("type").getAsInt()); // still to pay

		tap(open, 0);
		detail = next(help, DemandDetailsActivity.class);
		click(detail, R.id.tv_car_detail_buy);
		agent("2").addProperty("type", 2); // paid on the payment screen, which reports success
		// RESULT_OK for the payment intent finishes the detail screen. Handing that back makes the
		// list reload and show the request as awaiting shipment.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
		back(detail, help);
		settle();
		assertEquals("待发货", text(row(open, 0), R.id.agent_order_state));
	}

	@Test
	public void aFailedPageIsAskedForAgainAtTheNextScroll() throws Exception {
		for (int i = 0; i < 11; i++) { // 11 more pending requests, older than the seeded one
			JsonObject a = agent("1").deepCopy();
			// Each copy gets its own agentid and a 2015 date, so with the original twelve requests
			// are pending and the list needs a second page.
			a.addProperty("agentid", "9" + i);
			a.addProperty("date", "2015-01-01 10:" + (10 + i) + ":00");
			server.table("agents").add(a);
		}
		loginAs("13800000001");
		CowbigHelpActivity help = requests();
		ListView pending = help.findViewById(R.id.pending_audit_listview);
		String served = ConnUtil.SERVICE_URL;
		// The next-page request goes to the closed port and fails. After the URL is restored, the
		// next scroll must ask for that page again for all twelve rows to arrive.
		ConnUtil.SERVICE_URL = "http://127.0.0.1:1/m/"; // nothing listens: page 2 fails
		scrollToEnd(pending);
		ConnUtil.SERVICE_URL = served;
		scrollToEnd(pending);
		// Footer views are subtracted so that only request rows are counted.
		assertEquals(12, pending.getCount() - pending.getFooterViewsCount());
	}

	@Test
	public void anOpenRequestCancelledMovesToTheDoneOnes() throws Exception {
		loginAs("13800000001");
		CowbigHelpActivity help = requests();
		click(help, R.id.no_achice_layout);
		// Cancelling the open request moves it to the completed list, which is now shown. It
		// appears ahead of the finished request already there, with stage set to 2.
		confirm(row((AdapterView<?>) help.findViewById(R.id.unfinished_listview), 0), R.id.agent_cancel_order, R.id.confirm);
		AdapterView<?> done = help.findViewById(R.id.completed_listview);
		assertEquals(View.VISIBLE, done.getVisibility());
		assertEquals(2, done.getCount());
		assertEquals("已取消", text(row(done, 0), R.id.agent_order_state));
		assertEquals(2, agent("2").get("stage").getAsInt());
	}
}
