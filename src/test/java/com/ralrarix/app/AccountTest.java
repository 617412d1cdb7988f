/*
 * Robolectric tests that drive the account screens through their real views against the ShopServer
 * test backend, then check the outcome in UserInfoManager, in the server's stored users and in
 * toasts. The helpers below open screens, click, type, and follow the intent a click starts.
 * smsCode reads the code the server sent for a phone. Screens do not hand results to one another
 * in this setup, so tests deliver them with receiveResult. restart relaunches StartActivity to
 * test the stored-login path, and the third-party test account is cleared after each test.
 */
package com.ralrarix.app;

import static com.ralrarix.server.ShopServer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarix.app.dao.manage.ShoppingCartSupport;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.BindingPhoneDialog;
import com.ralrarix.app.view.ModifyAvatarDialog;
import com.ralrarix.server.ShopServer;
import com.umeng.socialize.controller.UMSocialService;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: log in (password, SMS code, third party), bind a phone, register, reset, log out, profile, re-login. */
public class AccountTest extends AppTest {
	@After
	public void noAccount() {
		// Without this a third-party account set by one test would let a later QQ or WeChat click
		// succeed, and the cancelled sign-in checked below would no longer happen.
		UMSocialService.setTestAccount(null, null, null);
	}

	@Test
	public void passwordLoginFromTheMyTab() throws Exception {
		MySettintActivity my = open(MySettintActivity.class, null);
		settle();
		assertEquals(View.VISIBLE, my.findViewById(R.id.no_login_layout).getVisibility());
		Intent login = next(my, LoginActivity.class, R.id.login);
		// The My tab's login button starts LoginActivity with state 0.
		assertEquals(0, login.getIntExtra("state", -1));
		LoginActivity screen = open(LoginActivity.class, login);
		type(screen, R.id.phone_number, "13800000001");
		type(screen, R.id.login_password, "123456");
		click(screen, R.id.login_btn);
		settle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The stored user code must be the one the server holds for user 1, the owner of that
		// phone.
		assertEquals(str(server.user("1"), "code"), users().getUserCode());
		assertEquals("lqp", users().getLogintype());
		// Hands the finished login back to the My tab by hand, which switches it to the logged-in
		// layout and shows the toast.
		shadowOf(my).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, my.findViewById(R.id.login_layout).getVisibility());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		restart(); // the stored password logs in again at the next start
		assertTrue(users().getbLogin());
		assertEquals(str(server.user("1"), "code"), users().getUserCode());
	}

	@Test
	public void loginRefusals() throws Exception {
		LoginActivity screen = open(LoginActivity.class, null);
		type(screen, R.id.phone_number, "13800000001");
		assertFalse(screen.findViewById(R.id.login_btn).isEnabled()); // no password yet
		// Each row is a phone, a password and the expected refusal: a wrong password, an unknown
		// number and a frozen account.
		String[][] cases = { { "13800000001", "000000", "密码不正确！" }, { "13911112222", "123456", "没有该帐号！" },
				{ "13800000003", "123456", "账户已冻结，请联系客服！" } };
		for (String[] c : cases) {
			type(screen, R.id.phone_number, c[0]);
			type(screen, R.id.login_password, c[1]);
			click(screen, R.id.login_btn);
			settle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the refusals closed the screen or logged anyone in.
		assertFalse(screen.isFinishing());
		assertFalse(users().getbLogin());

		LoginNoPasswordActivity sms = open(LoginNoPasswordActivity.class, null);
		// false types a code different from the one the server sent.
		smsCode(sms, R.id.edit_phone, "13800000002", R.id.verify_text, R.id.verify_edit, false);
		click(sms, R.id.registbtn);
		settle();
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
		assertFalse(sms.isFinishing());
	}

	@Test
	public void smsCodeLoginMakesTheAccountAndSurvivesARestart() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		LoginNoPasswordActivity sms = open(LoginNoPasswordActivity.class, next(login, LoginNoPasswordActivity.class, R.id.rapid_register));
		// An unknown number here creates the account with the same step as the login.
		smsCode(sms, R.id.edit_phone, "13900000006", R.id.verify_text, R.id.verify_edit, true);
		assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
		click(sms, R.id.registbtn);
		settle();
		assertTrue(sms.isFinishing());
		JsonObject u = server.find("users", "phone", "13900000006");
		assertEquals(str(u, "userid"), users().getUserid());
		// An SMS-code login is stored with type klqp, a password login with lqp.
		assertEquals("klqp", users().getLogintype());

		restart();
		assertTrue(users().getbLogin());
		assertEquals(str(u, "code"), users().getUserCode());
	}

	@Test
	public void thirdPartySignInIsCancelledUnlessTheAccountAnswers() throws Exception {
		LoginActivity screen = open(LoginActivity.class, null);
		click(screen, R.id.qq_login);
		// With no test account set, the sign-in ends as cancelled and the screen stays open.
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		UMSocialService.setTestAccount("wx-openid-1", "wx-token", "7200");
		click(screen, R.id.weixin_login);
		settle();
		assertTrue(screen.isFinishing());
		assertEquals("weixin", users().getLogintype());
		// A new WeChat account has no bound phone yet.
		assertEquals("", users().getBindPhone());
		// The server keeps the openid under the account's oauth object, keyed by platform.
		assertEquals("wx-openid-1", str(server.user(users().getUserid()).getAsJsonObject("oauth"), "weixin"));
	}

	@Test
	public void bindPhoneAfterQqLoginOrLogInAgainWhenTheNumberIsTaken() throws Exception {
		UMSocialService.setTestAccount("qq-openid-9", "qq-token", "7200");
		MySettintActivity my = open(MySettintActivity.class, null);
		settle();
		Intent login = next(my, LoginActivity.class, R.id.login);
		qqLogin(my, login);
		BindingPhoneDialog bind = dialog(BindingPhoneDialog.class);
		((EditText) bind.findViewById(R.id.phone_binding_edit_phones)).setText("13800000002");
		settle();
		TextView taken = (TextView) bind.findViewById(R.id.phone_binding_toast_view);
		assertEquals("该手机号已被注册或绑定，重新登录", taken.getText().toString());
		((Spanned) taken.getText()).getSpans(0, taken.length(), ClickableSpan.class)[0].onClick(taken);
		assertFalse(users().getbLogin());
		login = shadowOf(my).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		qqLogin(my, login);
		bind = dialog(BindingPhoneDialog.class);
		String served = ConnUtil.SERVICE_URL;
		// Port 1 on the local host refuses connections, so the number check fails.
		ConnUtil.SERVICE_URL = "http://127.0.0.1:1/m/"; // nothing listens: the check fails
		int toasts = ShadowToast.shownToastCount();
		((EditText) bind.findViewById(R.id.phone_binding_edit_phones)).setText("13900000004");
		settle();
		// The failure should give exactly one toast for this typed number, not a repeating check.
		assertEquals(1, ShadowToast.shownToastCount() - toasts); // checked once more, not again and again
		ConnUtil.SERVICE_URL = served;
		((EditText) bind.findViewById(R.id.phone_binding_edit_phones)).setText("13900000004");
		settle();
		assertTrue(bind.findViewById(R.id.phone_binding_verification_button).isEnabled());
		bind.findViewById(R.id.phone_binding_verification_button).performClick();
		settle();
		assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
		((EditText) bind.findViewById(R.id.phone_binding_verification_edit)).setText(ShopServer.lastCode("13900000004"));
		settle();
		assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isShowing());
		assertEquals("13900000004", users().getBindPhone());
		assertEquals("13900000004", str(server.user(users().getUserid()), "bindphone"));
	}

	@Test
	public void registerFromTheMyTabThenLogsIn() throws Exception {
		MySettintActivity my = open(MySettintActivity.class, null);
		settle();
		Intent reg = next(my, LoginActivity.class, R.id.register);
		LoginActivity screen = open(LoginActivity.class, reg);
		// The agreement row on the register form opens the help screen titled with the agreement.
		Intent agreement = next(screen, PersonalHelpDetailActivity.class, R.id.checkbox_layout);
		assertEquals("注册协议", ((TextView) open(PersonalHelpDetailActivity.class, agreement).findViewById(R.id.title_txt)).getText());
		// Register uses its own field and button ids on LoginActivity.
		smsCode(screen, R.id.edit_phoneid, "13900000005", R.id.text_clickIdentifyCode, R.id.identifyCodeInput, true);
		assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edit_pwd, "abc123");
		type(screen, R.id.edit_name, "新车主");
		click(screen, R.id.text_regist);
		settle();
		settle();
		assertTrue(screen.isFinishing());
		JsonObject u = server.find("users", "phone", "13900000005");
		assertEquals("新车主", str(u, "name"));
		assertEquals(str(u, "code"), users().getUserCode());
		assertFalse(users().isThirdparty()); // the profile shows the password row
		// The My tab shows the register toast once the result comes back.
		shadowOf(my).receiveResult(reg, Activity.RESULT_OK, null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerRefusals() throws Exception {
		LoginActivity screen = open(LoginActivity.class, null);
		// Switches the login screen to the register form whose fields are used below.
		click(screen, R.id.no_atonce_login);
		type(screen, R.id.edit_phoneid, "13800000001");
		click(screen, R.id.text_clickIdentifyCode);
		settle();
		// Asking for a code for an already registered number is refused.
		assertEquals("该号码已注册！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.edit_pwd, "abc123");
		type(screen, R.id.edit_name, "重名");
		// A registered number, and a number with no code ever sent, are each refused at the
		// register step.
		String[][] cases = { { "13800000001", "123456", "您输入帐号已被注册，请重新输入" }, { "13900000007", "123456", "验证码过期" } };
		for (String[] c : cases) {
			type(screen, R.id.edit_phoneid, c[0]);
			type(screen, R.id.identifyCodeInput, c[1]);
			click(screen, R.id.text_regist);
			settle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		smsCode(screen, R.id.edit_phoneid, "13900000007", R.id.text_clickIdentifyCode, R.id.identifyCodeInput, false);
		click(screen, R.id.text_regist);
		settle();
		assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
		// None of the failed attempts created the account.
		assertNull(server.find("users", "phone", "13900000007"));
	}

	@Test
	public void resetAForgottenPasswordThenLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		RetrievePasswordActivity find = open(RetrievePasswordActivity.class, next(login, RetrievePasswordActivity.class, R.id.forget_pass));
		// User 2 owns this number; the right code lets the reset continue.
		smsCode(find, R.id.edit_telphone, "13800000002", R.id.verify_text, R.id.verify_edit, true);
		click(find, R.id.regist_btn);
		settle();
		// A correct code opens the set-password screen.
		Intent set = shadowOf(find).getNextStartedActivity();
		PersonalSetPassWordActivity screen = open(PersonalSetPassWordActivity.class, set);
		type(screen, R.id.set_password_new_et, "654321");
		type(screen, R.id.set_password_again_et, "654321");
		click(screen, R.id.set_psw_save_btn);
		settle();
		settle();
		assertTrue(screen.isFinishing());
		assertEquals("654321", str(server.user("2"), "password"));
		// After saving, the app is logged in as user 2.
		assertEquals(str(server.user("2"), "code"), users().getUserCode());
		shadowOf(find).receiveResult(set, Activity.RESULT_OK, null);
		// Handing back the result also closes the screen where the code was entered.
		assertTrue(find.isFinishing());
	}

	@Test
	public void resetRefusals() throws Exception {
		RetrievePasswordActivity find = open(RetrievePasswordActivity.class, null);
		type(find, R.id.edit_telphone, "13911112222");
		click(find, R.id.verify_text);
		settle();
		// A code is not sent for an unregistered number.
		assertEquals("该手机号未注册!", ShadowToast.getTextOfLatestToast());
		smsCode(find, R.id.edit_telphone, "13800000002", R.id.verify_text, R.id.verify_edit, false);
		click(find, R.id.regist_btn);
		settle();
		assertEquals("验证码出错", ShadowToast.getTextOfLatestToast());
		// A wrong code opens no further screen.
		assertNull(shadowOf(find).getNextStartedActivity());

		PersonalSetPassWordActivity screen = open(PersonalSetPassWordActivity.class,
				new Intent().putExtra("phone", "13800000002"));
		type(screen, R.id.set_password_new_et, "654321");
		type(screen, R.id.set_password_again_et, "654322");
		click(screen, R.id.set_psw_save_btn);
		assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.set_password_again_et, "654321");
		click(screen, R.id.set_psw_save_btn); // the code was never checked
		settle();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		// The server refused, so the old password is still in place.
		assertEquals("123456", str(server.user("2"), "password"));
	}

	@Test
	public void logOutFromThePersonCenter() throws Exception {
		loginAs("13800000001");
		PersonCenterActivity center = open(PersonCenterActivity.class, null);
		click(center, R.id.account_exit);
		assertTrue(center.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());
		assertFalse(users().getbLogin());
		// Logging out stores type blqp and clears the default address.
		assertEquals("blqp", users().getLogintype());
		assertEquals("", users().getDefaultAddressId());
		MySettintActivity my = open(MySettintActivity.class, null);
		assertEquals(View.VISIBLE, my.findViewById(R.id.no_login_layout).getVisibility());
	}

	@Test
	public void guestCartJoinsTheAccountOnLogin() throws Exception {
		ShoppingCartSupport cart = new ShoppingCartSupport(RuntimeEnvironment.getApplication());
		cart.addShoppingCart("50011", 2, 0, "230.00", 0);
		cart.addShoppingCart("5002", 1, 0, "45.00", 0);
		// A goods id the server does not know goes into the guest cart too; only the two known
		// lines are checked below.
		cart.addShoppingCart("no-such-goods", 1, 0, "1.00", 0);
		MySettintActivity my = open(MySettintActivity.class, null);
		settle();
		Intent login = next(my, LoginActivity.class, R.id.login);
		loginAs("13800000001");
		shadowOf(my).receiveResult(login, Activity.RESULT_OK, null);
		settle();
		// The local guest cart is emptied once it is merged into the account.
		assertEquals(0, cart.getAllShoppingCartCount());
		JsonObject u = server.user("1");
		// The guest's 2 pieces of 50011 show as 3 on the account.
		assertEquals(3, ShopServer.num(ShopServer.find(u.getAsJsonArray("cart"), "id", "50011"), "buyNum"));
		assertEquals(1, ShopServer.num(ShopServer.find(u.getAsJsonArray("cart"), "id", "5002"), "buyNum"));
		assertEquals(6, server.cartNum(u));
	}

	@Test
	public void accountOverviewOnTheMyTab() throws Exception {
		loginAs("13800000001");
		MySettintActivity my = open(MySettintActivity.class, null);
		settle();
		assertEquals("张师傅", text(my, R.id.login_name));
		// The My tab shows points and coupons with their unit words appended.
		assertEquals("530 个", text(my, R.id.myprompt_setting_integral));
		assertEquals("2 张", text(my, R.id.myprompt_setting_discount_count));
		// Each of the three order counters shows 1 and is visible.
		for (int id : new int[] { R.id.daifukuan_count, R.id.daifahuo_count, R.id.daishouhuo_count }) {
			assertEquals("1", text(my, id));
			assertEquals(View.VISIBLE, my.findViewById(id).getVisibility());
		}
	}

	@Test
	public void editTheNameAndTheAvatar() throws Exception {
		loginAs("13800000001");
		PersonCenterActivity center = open(PersonCenterActivity.class, null);
		settle();
		assertEquals("张师傅", text(center, R.id.name));
		PersonCenterUpdateActivity update = open(PersonCenterUpdateActivity.class,
				next(center, PersonCenterUpdateActivity.class, R.id.username_layout));
		type(update, R.id.edit_text, "张老板");
		click(update, R.id.save);
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(update.isFinishing());

		click(center, R.id.my_head_img);
		// The avatar dialog's picture button starts a gallery pick.
		dialog(ModifyAvatarDialog.class).findViewById(R.id.img).performClick();
		Intent pick = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// An 8x8 PNG in the cache folder stands in as the picked picture.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		settle();
		settle();
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The server's port varies between runs, so the address is matched by pattern.
		assertTrue(str(server.user("1"), "head").matches("http://127\\.0\\.0\\.1:\\d+/m/img/up1\\.jpg"));

		MySettintActivity my = open(MySettintActivity.class, null);
		settle();
		assertEquals("张老板", text(my, R.id.login_name));
		click(my, R.id.myprompt_setting_pic);
		dialog(ModifyAvatarDialog.class).findViewById(R.id.img).performClick();
		// On the My tab a picked picture goes through the crop screen before upload.
		shadowOf(my).receiveResult(shadowOf(my).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		Intent crop = shadowOf(my).getNextStartedActivity();
		assertEquals(png.getPath(), crop.getStringExtra("path"));
		CropImageActivity cropper = open(CropImageActivity.class, crop);
		click(cropper, R.id.crop_image_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(my).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		// The cropped result is shown as a bitmap on the My tab avatar.
		assertTrue(((ImageView) my.findViewById(R.id.myprompt_setting_pic)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void profileChecksTheNameAndTheOldPassword() throws Exception {
		loginAs("13800000001");
		// flag 1 opens the name form; flag 4 below opens the password form.
		PersonCenterUpdateActivity name = open(PersonCenterUpdateActivity.class, new Intent().putExtra("flag", 1));
		click(name, R.id.save);
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		type(name, R.id.edit_text, "强哥摩配@店");
		click(name, R.id.save);
		// The at sign is rejected; only Chinese, Latin letters and digits pass.
		assertEquals("请输入中文/英文/数字!", ShadowToast.getTextOfLatestToast());
		type(name, R.id.edit_text, "Adam"); // a, m and p are letters, not punctuation
		click(name, R.id.save);
		settle();
		assertEquals("Adam", str(server.user("1"), "name"));
		PersonCenterUpdateActivity pass = open(PersonCenterUpdateActivity.class, new Intent().putExtra("flag", 4));
		// The old password is checked against the openid value stored in loginmsg, so it is set to
		// the account's password first.
		RuntimeEnvironment.getApplication().getSharedPreferences("loginmsg", 0).edit().putString("openid", "123456").commit();
		type(pass, R.id.edit_text_old, "111111");
		type(pass, R.id.edit_text_new, "222222");
		click(pass, R.id.save);
		assertEquals("原始密码错误!", ShadowToast.getTextOfLatestToast());
		type(pass, R.id.edit_text_old, "123456");
		click(pass, R.id.save);
		settle();
		assertEquals("222222", str(server.user("1"), "password"));
	}

	@Test
	public void silentReLoginAtStartForEachStoredType() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		loginAs("13800000001");
		// Stores the phone and password as the saved login for the restart.
		app.getSharedPreferences("loginmsg", 0).edit().putString("token", "13800000001").putString("openid", "123456").commit();
		String old = users().getUserCode();
		restart();
		assertTrue(users().getbLogin());
		// A silent re-login fetches a fresh user code from the server.
		assertNotEquals(old, users().getUserCode());
		assertEquals(str(server.user("1"), "code"), users().getUserCode());

		// Switches the stored login type to qq so the next start signs in through QQ with the
		// stored token and openid.
		users().setUserAll(new JSONObject(), "qq");
		app.getSharedPreferences("loginmsg", 0).edit().putString("token", "qq-token").putString("openid", "qq-openid-5").commit();
		restart();
		assertEquals("qq", users().getLogintype());
		JsonObject u = server.user(users().getUserid());
		// The restart found or created the account linked to that QQ openid.
		assertEquals("qq-openid-5", str(u.getAsJsonObject("oauth"), "qq"));
		assertEquals(str(u, "code"), users().getUserCode());

		users().setUserAll(new JSONObject(), "lqp");
		// A stored password that the server rejects.
		app.getSharedPreferences("loginmsg", 0).edit().putString("token", "13800000001").putString("openid", "changed").commit();
		restart();
		assertFalse(users().getbLogin());
		// The failed silent login leaves the app logged out with type blqp.
		assertEquals("blqp", users().getLogintype());
	}

	// ---- plumbing ----

	private static UserInfoManager users() {
		return UserInfoManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs the activity through create, start and resume, so its views exist and are
		// shown.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks view id and returns the intent it started, which must open screen. */
	private static Intent next(Activity a, Class<?> screen, int id) {
		click(a, id);
		// getNextStartedActivity removes the intent from the queue, so later calls only see later
		// starts.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the phone, asks for an SMS code and types in the code the server sent (or another one). */
	private static void smsCode(Activity a, int phoneId, String phone, int askId, int codeId, boolean right) throws Exception {
		type(a, phoneId, phone);
		click(a, askId);
		settle();
		String code = ShopServer.lastCode(phone);
		// A wrong code is 000000, or 111111 when the sent code happens to be 000000, so it never
		// matches.
		type(a, codeId, right ? code : code.equals("000000") ? "111111" : "000000");
	}

	/** The last shown dialog of this kind. */
	private static <T extends Dialog> T dialog(Class<T> kind) {
		T found = null;
		// Keeps the last matching dialog that is still showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (kind.isInstance(d) && d.isShowing()) found = kind.cast(d);
		assertNotNull(found);
		return found;
	}

	/** Signs in with QQ on the login screen started by my and hands the result back. */
	private void qqLogin(MySettintActivity my, Intent login) throws Exception {
		LoginActivity screen = open(LoginActivity.class, login);
		click(screen, R.id.qq_login);
		settle();
		assertTrue(screen.isFinishing());
		shadowOf(my).receiveResult(login, Activity.RESULT_OK, null);
		settle();
	}

	/** Launches the app again (splash path) and lets its silent login finish. */
	private static void restart() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("loginstat", 0).edit().putBoolean("stat", false).commit();
		users().setVersion(MyApplication.cur_version);
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class);
		// Makes StartActivity see itself as the task's root, as it would at a real launch.
		shadowOf(start.get()).setIsTaskRoot(true);
		start.setup();
		settle();
	}
}
