/*
 * Drives the order screen and the address and invoice screens it opens, checking both what the
 * screens show and what the per-test ShopServer holds afterwards. Every screen change follows one
 * pattern. A click records a started intent, and start or next builds that activity from it. When
 * a screen finishes, back feeds its result code and intent to the screen that started it. settle
 * follows anything that sends a request, so asserts see the reply, and held reads the server's
 * stored rows directly.
 */
package com.ralrarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrarix.app.bean.Address;
import com.ralrarix.app.bean.CattlePen;
import com.ralrarix.app.bean.ShoppingCart;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.server.ShopServer;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses and invoices, managed from the order screen. */
public class AddressInvoiceTest extends AppTest {
	/** The order screen as the cart opens it, with one line. */
	private OrderAffirmActivity order() throws Exception {
		// The order screen gets a one-line cart of one item at 230.00, count 1, and the order
		// total is the same 230.00.
		ShoppingCart line = new ShoppingCart();
		line.setId("5004");
		line.setName("LED大灯总成");
		line.setPrice("230.00");
		line.setCount(1);
		line.setActFlag(100);
		line.setGoodstype(1);
		ArrayList<ShoppingCart> cart = new ArrayList<ShoppingCart>();
		cart.add(line);
		// Totals travel as strings, while the cattle-pen totals are zero and isCattlePen is false.
		Intent in = new Intent().putExtra("shopcart", cart).putExtra("total", "230.00").putExtra("cowpentotal", "0")
				.putExtra("cowtotal", "0").putExtra("isCattlePen", false).putExtra("reducetotol", new String[] {"0", "0"});
		// setup runs create, start and resume. settle then waits for the screen's first replies,
		// such as the default address checked right after order() returns.
		OrderAffirmActivity a = Robolectric.buildActivity(OrderAffirmActivity.class, in).setup().get();
		settle();
		return a;
	}

	/** Starts the screen the activity started last, after a click; waits for its first replies. */
	private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity consumes the recorded intent, so each click can be followed by
		// one start or next. Checking the class name makes a wrong screen fail here rather than at
		// a later view lookup.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Building from the recorded intent gives the new activity the starter's extras. The
		// controller is returned so a test can pause and resume the screen later.
		ActivityController<T> a = Robolectric.buildActivity(type, i).setup();
		settle();
		return a;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception { return start(from, type).get(); }

	/** Hands the finished screen's result back to the screen that started it. */
	private static void back(Activity from, Activity to) {
		// Only a finished screen has a result to hand back, so the assert stops the test before
		// delivering a stale one. Passing the finished screen's intent lets the shadow match the
		// request that started it.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

	private static void pick(ListView l, int row) throws Exception {
		// performItemClick needs a row view, so getView builds one without a recycled view. The
		// row position is also passed as the id.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		settle();
	}

	/** Adds an address from the address list: form, then province, city and area in the picker. */
	private static void addAddress(AddressManageActivity list, String name, int prov, int city, int area) throws Exception {
		// The order of steps matters here: the form must be open before typing, and the picker's
		// result must be handed back before saving so the form has its area.
		list.findViewById(R.id.add_btn).performClick();
		AddAddressActivity add = next(list, AddAddressActivity.class);
		type(add, R.id.edit_name, name);
		type(add, R.id.edit_phone, "13900000009");
		type(add, R.id.edit_detail_address, "人民路88号");
		add.findViewById(R.id.addLayout).performClick();
		ProvinceCityPopupWindow picker = next(add, ProvinceCityPopupWindow.class);
		// The same top_list is clicked three times, once per level: province, then city, then
		// area, each by its zero-based row.
		for (int row : new int[] {prov, city, area}) pick((ListView) picker.findViewById(R.id.top_list), row);
		back(picker, add);
		add.findViewById(R.id.topbar_right_btn).performClick();
		settle();
		// Finishing shows the save was accepted. A rejected form stays open with a toast, as the
		// second test shows.
		assertTrue(add.isFinishing());
	}

	/** A company's fields of a VAT invoice, all but the bank. */
	private static void company(Activity add) {
		// Fills everything but the opening bank. anInvoiceIsSentOnlyWithItsFields relies on this
		// to reach the missing-bank check.
		type(add, R.id.add_invoice_companyname, "李氏摩配");
		type(add, R.id.add_invoice_companynumbers, "330100000000001");
		type(add, R.id.add_invoice_address, "杭州市文一西路5号");
		type(add, R.id.add_invoice_phone, "0571-88000009");
		type(add, R.id.add_invoice_bankaccount, "6222000000000001");
	}

	/**
	 * Reads the stored rows of the server's user with id 2, so asserts check what was saved rather
	 * than what a screen shows.
	 */
	private JsonArray held(String table) { return server.user("2").getAsJsonArray(table); }

	@Test
	public void addressesAddedEditedMadeDefaultAndDeletedFromTheOrderScreen() throws Exception {
		// The account starts with one address, its default, which the order screen shows on
		// opening. That is why the list reaches three after two are added.
		loginAs("13800000002");
		OrderAffirmActivity order = order();
		assertEquals("李四", text(order, R.id.name));
		order.findViewById(R.id.address_layout).performClick();
		ActivityController<AddressManageActivity> shown = start(order, AddressManageActivity.class);
		AddressManageActivity list = shown.get();
		addAddress(list, "王五", 1, 0, 1); // 江苏省南京市鼓楼区
		addAddress(list, "赵六", 0, 1, 0); // 浙江省宁波市鄞州区
		// Pausing and resuming the list makes it reload, so the two new rows appear; settle waits
		// for that reload.
		shown.pause().resume();
		settle();
		ListView rows = (ListView) list.findViewById(R.id.address_listview);
		assertEquals(3, rows.getAdapter().getCount());
		// Row 2 is the last address added. Its update button opens the form prefilled, with the
		// area text joined from province, city and area names.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.update_btn).performClick();
		AddAddressActivity edit = next(list, AddAddressActivity.class);
		assertEquals("浙江省宁波市鄞州区", text(edit, R.id.get_address_text));
		type(edit, R.id.edit_name, "赵七");
		edit.findViewById(R.id.topbar_right_btn).performClick();
		settle();
		// Record 2 on the server is the edited one: the name changed and the city was kept.
		JsonObject edited = held("addresses").get(2).getAsJsonObject();
		assertEquals("赵七", ShopServer.str(edited, "name"));
		assertEquals("宁波市", ShopServer.str(edited, "cityName"));

		pick(rows, 1); // 王五 becomes the default: the list closes and the order starts with it
		back(list, order);
		settle();
		assertEquals("王五", text(order, R.id.name));
		// The address line joins province, city, area and the street that addAddress typed.
		assertEquals("江苏省南京市鼓楼区人民路88号", text(order, R.id.address_text));
		// The picked row's server record now carries default = 1.
		assertEquals(1, ShopServer.num(held("addresses").get(1).getAsJsonObject(), "default"));

		order.findViewById(R.id.address_layout).performClick();
		list = next(order, AddressManageActivity.class);
		rows = (ListView) list.findViewById(R.id.address_listview);
		// Reopened, the list shows the default first, so screen rows no longer follow the server
		// array's order.
		assertEquals("王五", ((Address) rows.getAdapter().getItem(0)).getName());
		// Delete asks first. The alert's ok_btn sends the request, and both the adapter and the
		// server drop to two.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok_btn).performClick();
		settle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(2, held("addresses").size());
	}

	@Test
	public void anAddressNeedsANameAndAnElevenDigitPhoneAndTheDefaultPassesOnWhenDeleted() throws Exception {
		loginAs("13800000001");
		// as the order screen opens it for a user without an address: a blank form
		Intent in = new Intent().putExtra("flag", 1).putExtra("cattlepen", new CattlePen());
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, in).setup().get();
		type(add, R.id.edit_phone, "13900000009");
		type(add, R.id.edit_detail_address, "人民路88号");
		// Each rejected save shows a toast and sends nothing. The checks run name, then area, then
		// phone length, so each step fixes one field to reach the next check.
		add.findViewById(R.id.topbar_right_btn).performClick();
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_name, "王五");
		add.findViewById(R.id.topbar_right_btn).performClick();
		assertEquals("省市区不能为空!", ShadowToast.getTextOfLatestToast());
		// Typing the area text passes the area check without the picker, so the seven-digit phone
		// is what fails next.
		type(add, R.id.get_address_text, "浙江省杭州市西湖区");
		type(add, R.id.edit_phone, "1390000");
		add.findViewById(R.id.topbar_right_btn).performClick();
		assertEquals("手机号为11位!", ShadowToast.getTextOfLatestToast());
		settle();
		// Nothing was sent: the server still holds this user's two addresses.
		assertEquals(2, server.user("1").getAsJsonArray("addresses").size());

		// the seeded default (id 1) is deleted: the next address shown takes its place, here and on the server
		AddressManageActivity list = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		settle();
		ListView rows = (ListView) list.findViewById(R.id.address_listview);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok_btn).performClick();
		settle();
		// After the delete, the app's stored default moves to id 2, and the server marks the
		// now-first record default = 1.
		assertEquals("2", UserInfoManager.getInstance(list).getDefaultAddressId());
		assertEquals(1, ShopServer.num(server.user("1").getAsJsonArray("addresses").get(0).getAsJsonObject(), "default"));
	}

	@Test
	public void invoicesAddedPickedForTheOrderAndDeleted() throws Exception {
		loginAs("13800000002");
		OrderAffirmActivity order = order();
		((ToggleButton) order.findViewById(R.id.invoice_btn)).setChecked(true);
		AddInvoiceActivity add = next(order, AddInvoiceActivity.class);
		type(add, R.id.add_invoice_head, "个人");
		// A plain invoice needs only its title. Saving reaches the server before back returns the
		// form's result to the order.
		add.findViewById(R.id.add_invoice_save).performClick();
		settle();
		back(add, order);
		assertEquals("个人", text(order, R.id.invoice_title));

		// With one invoice saved, invoice_change opens the form again. Later, with two saved, the
		// same click opens the list instead.
		order.findViewById(R.id.invoice_change).performClick();
		add = next(order, AddInvoiceActivity.class);
		// The two clicks choose the VAT kind and then its dedicated variant, which takes the
		// company and bank fields filled next.
		add.findViewById(R.id.appreciation_invoice_onClick).performClick();
		add.findViewById(R.id.dedicated_appreciation_invoice).performClick();
		company(add);
		type(add, R.id.add_invoice_subbranch_bank, "文一支行");
		// The bank comes from a picker screen, whose row 1 is handed back to the form.
		add.findViewById(R.id.add_invoice_openaccountbank).performClick();
		AddInvoiceSelectBankActivity bank = next(add, AddInvoiceSelectBankActivity.class);
		pick((ListView) bank.findViewById(R.id.select_bank_listview), 1);
		back(bank, add);
		add.findViewById(R.id.add_invoice_save).performClick();
		// Saving a VAT invoice opens a further screen for the goods content. Only its submit sends
		// the invoice, and results then go back from submit to form to order.
		AddInvoiceSubmitActivity submit = next(add, AddInvoiceSubmitActivity.class);
		type(submit, R.id.add_invoice_submit_content, "配件");
		submit.findViewById(R.id.add_invoice_submit_btn).performClick();
		settle();
		back(submit, add);
		back(add, order);
		assertEquals("(企业)增值税专用发票", text(order, R.id.invoice_type));
		// Record 1 is the VAT invoice. Its bank field joins the picked bank and the typed branch
		// with a bar.
		assertEquals("中国建设银行|文一支行", ShopServer.str(held("invoices").get(1).getAsJsonObject(), "bank"));

		order.findViewById(R.id.invoice_explain).performClick();
		Activity explain = next(order, InvoiceExplainActivity.class);
		// The explanation screen finishes on its confirm button.
		explain.findViewById(R.id.confim).performClick();
		assertTrue(explain.isFinishing());

		order.findViewById(R.id.invoice_change).performClick();
		AddInvoiceListActivity bills = next(order, AddInvoiceListActivity.class);
		ListView rows = (ListView) bills.findViewById(R.id.add_invoice_list_listview);
		// Edit mode gives each row its delete button. The plain dialog's confirm then sends the
		// delete of row 1.
		bills.findViewById(R.id.edit_button).performClick();
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.delete).performClick(); // the ordinary one
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		settle();
		assertEquals(1, rows.getAdapter().getCount());
		pick(rows, 0);
		back(bills, order);
		assertEquals("李氏摩配", text(order, R.id.invoice_title));
		assertEquals(1, held("invoices").size());
		// The VAT invoice is the one that remains, stored with normal = 2, and picking it puts its
		// company name on the order.
		assertEquals(2, ShopServer.num(held("invoices").get(0).getAsJsonObject(), "normal"));
	}

	@Test
	public void anInvoiceIsSentOnlyWithItsFields() throws Exception {
		loginAs("13800000002");
		// Built with no intent, the form validates before sending. It reports a missing title
		// first, then, once the company fields are filled, a missing bank, each in a dialog's text
		// view.
		AddInvoiceActivity add = Robolectric.buildActivity(AddInvoiceActivity.class).setup().get();
		add.findViewById(R.id.add_invoice_save).performClick();
		assertEquals("还没有填写抬头", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
		add.findViewById(R.id.appreciation_invoice_onClick).performClick();
		company(add);
		add.findViewById(R.id.add_invoice_save).performClick();
		assertEquals("还没有选择开户银行", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
		settle();
		// settle leaves time for any request to land, and the server still holds no invoices.
		assertEquals(0, held("invoices").size());
	}
}
