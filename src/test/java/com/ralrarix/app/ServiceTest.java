/*
 * Drives the points, sign-in, coupons, sharing, push, message, settings, help, feedback, call and
 * offline screens under Robolectric against the server set up by AppTest, checking both what each
 * screen shows and what the server's data holds afterwards. The helpers next and tap chain screens
 * the way a user moves through them: a click records an Intent on the starting activity's shadow,
 * and next takes that Intent, checks its target class and builds the real screen from it. Order
 * matters throughout: loginAs comes before a screen is built, settle follows anything that asks
 * the server, and started Intents are taken off each shadow in the order the screens were started.
 * Some checks read static fields such as Const.isActivity, Const.isDownload and
 * MyApplication.isnetwork directly.
 */
package com.ralrarix.app;

import static com.ralrarix.server.ShopServer.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.ralrarix.app.bean.ADVertBean;
import com.ralrarix.app.dao.manage.MainManager;
import com.ralrarix.app.dao.manage.PushidManager;
import com.ralrarix.app.dao.manage.UserInfoManager;
import com.ralrarix.app.service.MyPushIntentService;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.util.Const;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Points, sign-in, coupons, push and messages, settings and support. */
public class ServiceTest extends AppTest {

	/** Starts the screen the last one started, as the program joined it. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the Intent from the shadow's queue, so each started
		// screen can be taken only once; when nothing more was started it returns null and the
		// next line throws a NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// The new screen is built from the very Intent that was started, so the extras the caller
		// put in reach it; setup runs it up to resumed.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** Taps view id of the screen and starts the screen the tap starts. */
	private static <T extends Activity> T tap(Activity from, int id, Class<T> type) {
		// next is read straight after the click with no settle, so this helper only suits entries
		// whose click handler starts its screen at once.
		from.findViewById(id).performClick();
		return next(from, type);
	}

	@Test
	public void signInGivesPointsOnceADay() throws Exception {
		// The seeded account is user "1" on the server, as the later reads of server.user("1")
		// show.
		loginAs("13800000001");
		AutoPartsActivity home = Robolectric.buildActivity(AutoPartsActivity.class).setup().get();
		settle();
		View sign = home.findViewById(R.id.sign);
		assertEquals(View.VISIBLE, sign.getVisibility());
		sign.performClick();
		settle();
		// peek leaves the Intent in the queue for next to take; it is kept so the sign screen's
		// result can be handed back to this exact request below.
		Intent req = shadowOf(home).peekNextStartedActivity();
		SignActivity shown = next(home, SignActivity.class);
		assertEquals("+5", text(shown, R.id.nfen));
		// After 3000 ms the sign screen has finished itself; screens built separately don't return
		// results on their own, hence the receiveResult that follows.
		passTime(3000);
		assertTrue(shown.isFinishing());
		// Only after home gets RESULT_OK for its request does it hide the sign button.
		shadowOf(home).receiveResult(req, Activity.RESULT_OK, null);
		assertEquals(View.GONE, sign.getVisibility());
		// Worked number: the account starts with 530 points (the history test reads 530) and this
		// sign-in adds the shown +5, so 530 + 5 = 535.
		assertEquals(535, server.user("1").get("fen").getAsInt());

		sign.performClick(); // a second sign-in the same day gives nothing
		settle();
		assertEquals("+0", text(next(home, SignActivity.class), R.id.nfen));
		// The total stays at 535, so the refusal is the server's and not only the label.
		assertEquals(535, server.user("1").get("fen").getAsInt());
	}

	/** 牛圈 with the seeded account's data loaded, so its entries answer taps. */
	private MySettintActivity mine() throws Exception {
		loginAs("13800000001");
		MySettintActivity mine = Robolectric.buildActivity(MySettintActivity.class).setup().get();
		// settle lets the account's data arrive, so the points and coupon labels and the entries'
		// handlers have what they need before a test reads or taps them.
		settle();
		return mine;
	}

	@Test
	public void pointsHistoryListsTheLogNewestFirst() throws Exception {
		MySettintActivity mine = mine();
		// The label adds a unit after the seeded 530 points; the points screen below shows the
		// bare number.
		assertEquals("530 个", text(mine, R.id.myprompt_setting_integral));
		IntegralActivity points = tap(mine, R.id.integral, IntegralActivity.class);
		settle();
		assertEquals("530", text(points, R.id.textView1));
		ListView list = points.findViewById(R.id.list1);
		// A ListView's adapter counts its header and footer views too, so both are subtracted:
		// three log rows remain.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The first data row sits right after the headers; with the log newest first, that row is
		// the latest entry, the sign-in.
		TextView newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.type);
		assertEquals("签到", newest.getText().toString());
	}

	@Test
	public void couponsAndTheirHistory() throws Exception {
		MySettintActivity mine = mine();
		assertEquals("2 张", text(mine, R.id.myprompt_setting_discount_count));
		DiscountActivity coupons = tap(mine, R.id.discount, DiscountActivity.class);
		settle();
		// The title carries the coupon count, 2, matching the count shown in 牛圈.
		assertEquals("我的优惠(2)", text(coupons, R.id.title));
		DiscountHistoryActivity history = tap(coupons, R.id.bt_history, DiscountHistoryActivity.class);
		settle();
		assertEquals("历史(2)", text(history, R.id.title));
		// The history list's adapter count is compared as it stands, with nothing subtracted.
		assertEquals(2, ((ListView) history.findViewById(R.id.discount_list)).getAdapter().getCount());
	}

	@Test
	public void shareTheAppWithTheServersTexts() throws Exception {
		MySettintActivity mine = mine();
		ShareFavorableActivity share = tap(mine, R.id.share_friend, ShareFavorableActivity.class);
		// Title and content are the texts the server returns for sharing.
		assertEquals("摩配商城", text(share, R.id.share_favorable_title));
		assertEquals("摩托车配件，正品低价，送货上门", text(share, R.id.share_favorable_content));
		share.findViewById(R.id.share_favorable_btn).performClick(); // the share stand-in opens no panel
	}

	/** A push of the seeded system message 1 (type 6; p1 the message id, p2 its type). */
	private static final String SYSTEM = "{\"type\":6,\"p1\":\"1\",\"p2\":\"6\",\"date\":\"2016-01-01 09:00:00\",\"desc\":\"欢迎\"}";

	/** Delivers a push as the push stand-in does; the app's top task is ours or another app's. */
	private Notification push(String custom, String topPackage) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The task list is set to one running task whose top activity is in topPackage; the tests
		// pass the app's own package to mean the app is in front, and another package to mean it
		// is in the background.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(topPackage, "Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		// The service reads its payload from the "body" extra, a JSON object whose "custom" field
		// carries the push; startCommand hands it over as the system would.
		Robolectric.buildService(MyPushIntentService.class, new Intent(app, MyPushIntentService.class)
				.putExtra("body", "{\"custom\":" + custom + "}")).create().startCommand(0, 1);
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Up to 100 settle rounds wait for a notification to appear.
		for (int i = 0; i < 100 && all.isEmpty(); i++) { // the service works on its own thread
			settle();
			all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		}
		// The latest notification is returned; if none appeared after all rounds, get(-1) throws
		// IndexOutOfBoundsException and the test fails there.
		return all.get(all.size() - 1);
	}

	@Test
	public void pushShowsANotificationAndKeepsTheMessage() throws Exception {
		Notification shown = push("{\"type\":1,\"p1\":\"5001\",\"desc\":\"LED大灯特价\",\"pic\":\"" + ConnUtil.SERVICE_URL + "img/p.png\"}",
				"com.ralrarix.app");
		// The push carries a picture URL on the test server, and the shown notification has a
		// contentView set.
		assertNotNull(shown.contentView);
		PushidManager kept = PushidManager.getInstance(RuntimeEnvironment.getApplication());
		// The push is kept under key 1 with its type and p1, the goods id, so a later tap can act
		// on it.
		assertEquals(1, kept.getType(1));
		assertEquals("5001", kept.getP1(1));
	}

	@Test
	public void tapOnAGoodsPushOpensTheGoods() throws Exception {
		// Sending the contentIntent acts as a tap on the notification; the main looper is then
		// idled so the start it causes takes place.
		push("{\"type\":1,\"p1\":\"5001\",\"desc\":\"LED大灯特价\"}", "com.ralrarix.app").contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The start is recorded on the application, not on an activity, since a notification's
		// PendingIntent starts from the app's context.
		Intent goods = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GoodsDetilsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("5001", goods.getStringExtra("goodsid"));
		// Once tapped, the kept push is gone: getType(1) returns -1.
		assertEquals(-1, PushidManager.getInstance(RuntimeEnvironment.getApplication()).getType(1));
	}

	@Test
	public void tapWithTheAppInTheBackgroundOpensTheTargetAfterTheSplash() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("loginstat", 0).edit().putBoolean("stat", false).commit(); // the intro was seen
		// Together with the loginstat flag, storing the current version makes StartActivity skip
		// the intro and show the splash instead.
		UserInfoManager.getInstance(app).setVersion(MyApplication.cur_version);
		push(SYSTEM, "com.other").contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap started StartActivity, not the target; it is built from the started Intent so
		// the push's data comes along.
		StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// 3500 ms is enough for the splash countdown to end and start the tab host.
		passTime(3500);
		HomeTabHostAcitivity home = next(start, HomeTabHostAcitivity.class);
		Intent opened;
		// The tab host may start other screens first, so started Intents are taken until the
		// message detail appears; if it never does, opened turns null and the loop throws.
		do {
			opened = shadowOf(home).getNextStartedActivity();
		} while (!opened.getComponent().getClassName().endsWith("MessageSystemDetilActivity"));
		// msgid and state are the push's p1 and p2, "1" and "6".
		assertEquals("1", opened.getStringExtra("msgid"));
		assertEquals("6", opened.getStringExtra("state"));
	}

	@Test
	public void systemMessageShowsItsTextAndIsReadThen() throws Exception {
		loginAs("13800000001");
		push(SYSTEM, "com.ralrarix.app").contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MessageSystemDetilActivity msg = Robolectric.buildActivity(MessageSystemDetilActivity.class, tapped).setup().get();
		settle();
		assertEquals("系统", text(msg, R.id.type_text));
		assertEquals("新用户注册送500个牛粪。", text(msg, R.id.detil_txt));
		// Opening the message marks it read on the server: its read field becomes 1.
		assertEquals(1, find(server.user("1").getAsJsonArray("messages"), "id", "1").get("read").getAsInt());

		tapped.putExtra("msgid", "99"); // not a message of this user
		msg = Robolectric.buildActivity(MessageSystemDetilActivity.class, tapped).setup().get();
		settle();
		// For an id the user doesn't have, the screen shows its error panel rather than a message.
		assertEquals(View.VISIBLE, msg.findViewById(R.id.settingn_network_layout).getVisibility());
	}

	/** The home once (it gets the device key from getMain), then 牛圈's settings. */
	private PersonalSettingsActivity settings() throws Exception {
		loginAs("13800000001");
		// Building the home once has it store the device key through MainManager; the settings
		// checks below need that key.
		Robolectric.buildActivity(AutoPartsActivity.class).setup();
		settle();
		MySettintActivity mine = Robolectric.buildActivity(MySettintActivity.class).setup().get();
		settle();
		return tap(mine, R.id.setting_layout, PersonalSettingsActivity.class);
	}

	@Test
	public void activityPushesOffAndOnAgain() throws Exception {
		PersonalSettingsActivity settings = settings();
		// The server's device record is looked up by the push index MainManager kept.
		JsonObject device = server.device(MainManager.getInstance(settings).getPushindex());
		PersonalMessageSettingsDetailActivity msgs = tap(settings, R.id.message_setting_layout, PersonalMessageSettingsDetailActivity.class);
		settle();
		ToggleButton toggle = msgs.findViewById(R.id.message_activity_setting);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		settle();
		// Switching the toggle off is sent to the server at once: the device's getMsg becomes 0.
		assertEquals(0, device.get("getMsg").getAsInt());
		msgs = tap(settings, R.id.message_setting_layout, PersonalMessageSettingsDetailActivity.class);
		toggle = msgs.findViewById(R.id.message_activity_setting);
		assertFalse(toggle.isChecked()); // the setting comes back on the next visit
		toggle.performClick();
		settle();
		// Switching back on sets getMsg to 1 again, and the app's static Const.isActivity to 1 as
		// well.
		assertEquals(1, device.get("getMsg").getAsInt());
		assertEquals(1, Const.isActivity);
	}

	@Test
	public void clearingTheCacheEmptiesTheAppsFiles() throws Exception {
		Robolectric.buildActivity(HomeTabHostAcitivity.class).setup(); // caches the splash ad's image
		File ad = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ad1.png");
		// Up to 50 settle rounds wait for the ad image to be written into the files directory.
		for (int i = 0; i < 50 && !ad.exists(); i++) settle();
		PersonalSettingsActivity settings = settings();
		// The cache label shows a non-zero size because the cached ad image is there.
		assertNotEquals("0.00KB", text(settings, R.id.clean_cache_text));
		settings.findViewById(R.id.clean_cache_layout).performClick();
		// The confirm button lives in the dialog's window, so it is looked up there rather than in
		// the activity.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ok).performClick();
		assertEquals("0.00KB", text(settings, R.id.clean_cache_text));
		// Clearing empties the label and deletes the cached ad file.
		assertFalse(ad.exists());
	}

	@Test
	public void updateCheckFindsNothingNewThenDownloadsTheNewerVersion() throws Exception {
		PersonalSettingsActivity settings = settings();
		assertEquals("已是最新版本", text(settings, R.id.check_update_text));
		// With no newer version the update entry is disabled, so it can't be tapped.
		assertFalse(settings.findViewById(R.id.check_update_layout).isEnabled());

		// The server's config is changed in place, and settings() is called again so a fresh
		// screen asks for it anew.
		JsonObject config = server.db.getAsJsonObject("config");
		config.addProperty("new", "1.0.1");
		config.addProperty("update", 1);
		settings = settings();
		assertEquals("1.0.1", text(settings, R.id.check_update_text));
		settings.findViewById(R.id.check_update_layout).performClick();
		// Up to 50 settle rounds wait until Const.isDownload leaves 0, which marks the download as
		// over.
		for (int i = 0; i < 50 && Const.isDownload == 0; i++) settle();
		// the download came from the given address; the file served is no package signed like the app
		assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());

		Robolectric.buildActivity(AutoPartsActivity.class).setup(); // the home prompts as well
		settle();
		// The home's own check shows a dialog whose title names the new version, 1.0.1.
		assertEquals("发现新版本——1.0.1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogCommonTitle)).getText());
	}

	@Test
	public void helpPagesAboutAndFeedback() throws Exception {
		PersonalSettingsActivity settings = settings();
		PersonalHelpActivity help = tap(settings, R.id.help_layout, PersonalHelpActivity.class);
		PersonalHelpDetailActivity page = tap(help, R.id.help_one, PersonalHelpDetailActivity.class);
		assertEquals("采购流程", text(page, R.id.title_txt));
		WebView web = page.findViewById(R.id.help_webview);
		// Each help entry loads a page on the test server, chosen by its id in the query.
		assertEquals(ConnUtil.SERVICE_URL + "page/help.htm?id=buyprocess", shadowOf(web).getLastLoadedUrl());
		// The about screen shows the app's version.
		assertEquals("For Android V1.0.0", text(tap(settings, R.id.about_layout, AboutusActivity.class), R.id.version_text));

		ProposalActivity feedback = tap(settings, R.id.feedback_layout, ProposalActivity.class);
		feedback.findViewById(R.id.send).performClick(); // nothing typed: refused on the spot
		assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
		EditText memo = feedback.findViewById(R.id.edit_memo);
		memo.setText("   "); // blanks only: the server refuses it
		feedback.findViewById(R.id.send).performClick();
		settle();
		assertEquals("建议提交失败！", ShadowToast.getTextOfLatestToast());
		// The blank memo reached the server and was refused: no advice was stored.
		assertEquals(0, server.table("advices").size());
		memo.setText("希望增加更多车型");
		feedback.findViewById(R.id.send).performClick();
		settle();
		// A stored memo finishes the screen, and the server keeps the text together with the
		// sender's user id, "1".
		assertTrue(feedback.isFinishing());
		assertEquals("希望增加更多车型", server.table("advices").get(0).getAsJsonObject().get("memo").getAsString());
		assertEquals("1", server.table("advices").get(0).getAsJsonObject().get("userid").getAsString());
	}

	@Test
	public void customerServiceIsCalledWithItsNumber() throws Exception {
		MySettintActivity mine = mine();
		mine.findViewById(R.id.serverphone).performClick();
		// The call only starts once the dialog's confirm button is tapped.
		ShadowDialog.getLatestDialog().findViewById(R.id.confim_btn).performClick();
		Intent call = shadowOf(mine).getNextStartedActivity();
		// ACTION_CALL dials directly, with the service number in the tel: data.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void offlinePanelsFollowTheNetwork() throws Exception {
		AutoPartsActivity market = Robolectric.buildActivity(AutoPartsActivity.class).setup().get();
		CowCoffeetActivity articles = Robolectric.buildActivity(CowCoffeetActivity.class).setup().get();
		settle();
		network(NetworkInfo.State.DISCONNECTED);
		// The disconnected broadcast sets MyApplication.isnetwork to 0 and both open screens show
		// their offline panels.
		assertEquals(0, MyApplication.isnetwork);
		assertEquals(View.VISIBLE, market.findViewById(R.id.settingn_network_layout).getVisibility());
		assertEquals(View.VISIBLE, articles.findViewById(R.id.Network_settings_layout).getVisibility());
		articles.findViewById(R.id.Network_settings).performClick();
		// The panel's button opens the system settings screen.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(articles).getNextStartedActivity().getAction());
		network(NetworkInfo.State.CONNECTED);
		// The connected broadcast sets it back to 1 and hides both panels again.
		assertEquals(1, MyApplication.isnetwork);
		assertEquals(View.GONE, market.findViewById(R.id.settingn_network_layout).getVisibility());
		assertEquals(View.GONE, articles.findViewById(R.id.Network_settings_layout).getVisibility());
	}

	private static void network(NetworkInfo.State state) {
		// The NetworkInfo is of mobile type, available, and in the state given.
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, state);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		// Robolectric delivers broadcasts through the main looper, so it is idled for the
		// receivers to run before the test reads their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashAdIsCachedAndShownOnTheNextLaunchAndTheDeviceKeyKept() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AutoPartsActivity.class).setup();
		settle();
		String key = MainManager.getInstance(app).getPushindex();
		// The first home visit gets a device key from the server and keeps it.
		assertNotEquals("", key);
		Robolectric.buildActivity(HomeTabHostAcitivity.class).setup();
		// Up to 50 settle rounds wait for the ad image file.
		for (int i = 0; i < 50 && !new File(app.getFilesDir(), "ad1.png").exists(); i++) settle();
		Robolectric.buildActivity(AutoPartsActivity.class).setup();
		settle();
		// A later home visit reuses the kept key, and the server still holds a single device, so
		// no second device was registered.
		assertEquals(key, MainManager.getInstance(app).getPushindex());
		assertEquals(1, server.db.getAsJsonObject("devices").size());

		app.getSharedPreferences("loginstat", 0).edit().putBoolean("stat", false).commit(); // a later launch
		UserInfoManager.getInstance(app).setVersion(MyApplication.cur_version);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.start_back_1).performClick(); // the ad is shown: a tap opens its goods list
		Intent home = shadowOf(start).getNextStartedActivity();
		// The ad the server served has id "3", and it reaches the tab host in the adVertBean
		// extra.
		assertEquals("3", ((ADVertBean) home.getSerializableExtra("adVertBean")).getAdid());
	}
}
