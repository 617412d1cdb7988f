/*
 * Drives the article screens through Robolectric: the feed list, one article, likes, favourites,
 * comments, search and share. Each test builds the activities it needs, then checks views, toasts,
 * started intents and the records held by the inherited server object. Helpers open an article by
 * id, fetch its server record, find a list row by its title text and click it, scroll a list to
 * its end to load the next page, and pull a list down to refresh it. Most steps that wait on a
 * reply are followed by settle() before any assert. The expected values come from the server's
 * seeded data, such as a first page of ten articles and twelve articles in all.
 */
package com.ralrarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrarix.app.dao.manage.PraiseSupport;
import com.ralrarix.app.util.ConnUtil;
import com.ralrarix.app.view.MyNextPullListView;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** 牛咖: the feed, an article, likes, favourites, comments, search and share. */
public class ArticleTest extends AppTest {
	@Test
	public void feedPagesRefreshesShowsTheOfflinePanelAndOpensAnArticle() throws Exception {
		CowCoffeetActivity feed = Robolectric.buildActivity(CowCoffeetActivity.class).setup().get();
		settle();
		MyNextPullListView list = feed.findViewById(R.id.cowcoffeet_listview);
		// The first page holds ten articles, and its first title fixes the order in which the
		// server serves them.
		assertEquals(10, feed.clist.size());
		assertEquals("换季保养要点", feed.clist.get(0).getTitle());
		// The server record is changed before the pull, so the 7 read afterwards shows that
		// refresh reloads the counts from the server.
		article("9001").addProperty("good", 7);
		pull(list);
		assertEquals(7, feed.clist.get(0).getGood());
		// Reaching the end fetches the next page, which adds the last two articles: 10 + 2 = 12.
		scrollToEnd(list);
		assertEquals(12, feed.clist.size());
		assertEquals("机油标号怎么看", feed.clist.get(11).getTitle());

		// This broadcast has no network info, and the screen responds by showing its offline panel
		// and hiding the list.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		assertEquals(View.VISIBLE, feed.findViewById(R.id.Network_settings_layout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// The panel's button opens the system settings screen.
		feed.findViewById(R.id.Network_settings).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(feed).getNextStartedActivity().getAction());
		// A connected Wi-Fi NetworkInfo sent in the next broadcast brings the list back and hides
		// the panel.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		settle();
		assertEquals(View.GONE, feed.findViewById(R.id.Network_settings_layout).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(12, feed.clist.size()); // no page appended twice

		// The twelfth article has id 9012, and a tap passes that id to the article screen as its
		// "id" extra.
		click(list, "机油标号怎么看");
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals(CowCoffeetItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("9012", open.getStringExtra("id"));
	}

	@Test
	public void anArticleOpensWithItsServedPageAndCounts() throws Exception {
		// a banner or a push hands on the id alone
		CowCoffeetItemActivity item = open("9001");
		// The counts come from the server's reply for 9001: three likes, one comment and one
		// favourite.
		assertEquals("3", text(item, R.id.zan_size));
		assertEquals("1", text(item, R.id.comment_size));
		assertEquals("1", text(item, R.id.collect_size));
		// The WebView loads a URL that ends with the article id. Fetching that URL from the server
		// returns the page with the article's title.
		String url = shadowOf((android.webkit.WebView) item.findViewById(R.id.cowcoffeetitem_webview)).getLastLoadedUrl();
		assertTrue(url.endsWith("id=9001"));
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("换季保养要点"));

		// An id the server does not know makes the load fail, and the screen shows the retry
		// toast.
		open("404");
		assertEquals("网络连接失败，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLikeInTheFeedIsTheArticlesLike() throws Exception {
		CowCoffeetActivity feed = Robolectric.buildActivity(CowCoffeetActivity.class).setup().get();
		settle();
		// row only finds rows that are already laid out, so the feed is built and settled first.
		View row = row((ListView) feed.findViewById(R.id.cowcoffeet_listview), "刹车片怎么选");
		// Liking from the feed moves the row's count from 1 to 2 and changes the server's good
		// field. The article screen then reads that same value.
		row.findViewById(R.id.cowcoffeet_zan_ll).performClick();
		settle();
		assertEquals("您已点赞成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("2", ((TextView) row.findViewById(R.id.cowcoffeet_zancount)).getText().toString());
		assertEquals(2, article("9002").get("good").getAsInt());

		CowCoffeetItemActivity item = open("9002");
		assertEquals("2", text(item, R.id.zan_size));
		// A second like on the article screen undoes the first. The count returns to 1, and the
		// local praise record for 9002 becomes "0".
		item.findViewById(R.id.zan).performClick();
		settle();
		assertEquals("1", text(item, R.id.zan_size));
		assertEquals(1, article("9002").get("good").getAsInt());
		assertEquals("0", new PraiseSupport(item).getPraiseId("9002"));
	}

	@Test
	public void aLikeTappedTwiceIsCountedOnce() throws Exception {
		CowCoffeetItemActivity item = open("9002");
		// Both taps land before any reply is taken in. The count ends at 2, one more than the
		// seeded 1, and the local praise store keeps one record.
		item.findViewById(R.id.zan).performClick();
		item.findViewById(R.id.zan).performClick();
		settle();
		assertEquals("2", text(item, R.id.zan_size));
		assertEquals(2, article("9002").get("good").getAsInt());
		assertEquals(1, new PraiseSupport(item).getAllPraiseList().size());
	}

	@Test
	public void aSavedArticleIsListedInFavourites() throws Exception {
		CowCoffeetItemActivity item = open("9002");
		// As a guest, saving an article is refused with a toast and starts LoginActivity.
		item.findViewById(R.id.collect).performClick();
		assertEquals("您未登录，请登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000001");
		// The article is opened again after login so that the new screen sees the logged-in user.
		item = open("9002");
		item.findViewById(R.id.collect).performClick();
		settle();
		assertEquals("1", text(item, R.id.collect_size));
		CowCoffeetActivity feed = Robolectric.buildActivity(CowCoffeetActivity.class).setup().get();
		feed.findViewById(R.id.cowcoffeet_collect).performClick();
		Intent favourites = shadowOf(feed).getNextStartedActivity();
		// The intent started by the feed's favourites button is passed on to CollectActivity, in
		// the same way the app passes it.
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class, favourites).setup().get();
		settle();
		// The user's favourites hold two articles, and 9002, which was just saved, is listed
		// first.
		assertEquals(2, collect.clist.size());
		assertEquals("刹车片怎么选", collect.clist.get(0).getTitle());
		ListView list = collect.findViewById(R.id.collect_list);
		// Removing 换季保养要点 (9001) leaves only 9002 in the user's collect list on the server.
		row(list, "换季保养要点").findViewById(R.id.cowcoffeet_collect_ll).performClick();
		settle();
		assertEquals("您已取消成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("[\"9002\"]", server.user("1").get("collect").toString());
		click(list, "刹车片怎么选");
		assertEquals("9002", shadowOf(collect).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void aCommentIsListedAnEmptyOneRefusedAndTheDraftKept() throws Exception {
		loginAs("13800000001");
		CowCoffeetItemActivity item = open("9001");
		// The comments button starts the comment screen. Its intent is kept so that the screen can
		// be rebuilt later.
		item.findViewById(R.id.commentId).performClick();
		Intent comments = shadowOf(item).getNextStartedActivity();
		ActivityController<CowCoffeetComentActivity> c = Robolectric.buildActivity(CowCoffeetComentActivity.class, comments).setup();
		settle();
		// The title shows the comment count. Publishing with an empty box is refused with a toast.
		assertEquals("评论(1)", text(c.get(), R.id.topbar_text));
		c.get().findViewById(R.id.coment_publish).performClick();
		assertEquals("请输入您要发表的评论!", ShadowToast.getTextOfLatestToast());
		((EditText) c.get().findViewById(R.id.coment_edittext)).setText("讲得清楚");
		c.get().findViewById(R.id.coment_publish).performClick();
		settle();
		assertEquals("评论(2)", text(c.get(), R.id.topbar_text));
		// The comment just posted is read from the list's second child.
		View first = ((ListView) c.get().findViewById(R.id.coment_list)).getChildAt(1);
		assertEquals("讲得清楚", ((TextView) first.findViewById(R.id.own_content)).getText().toString());
		assertEquals(2, article("9001").getAsJsonArray("comments").size());

		((EditText) c.get().findViewById(R.id.coment_edittext)).setText("还没写完");
		// The service URL points to a port where nothing listens, so the publish fails. The URL is
		// restored before the asserts, so a failed assert cannot leave later tests without the
		// server.
		String served = ConnUtil.SERVICE_URL;
		ConnUtil.SERVICE_URL = "http://127.0.0.1:1/m/"; // nothing listens: the comment is not sent
		c.get().findViewById(R.id.coment_publish).performClick();
		settle();
		ConnUtil.SERVICE_URL = served;
		assertEquals("还没写完", text(c.get(), R.id.coment_edittext));
		// The screen is destroyed and rebuilt from the same intent, and the draft that was never
		// sent is still in the box.
		c.pause().stop().destroy();
		c = Robolectric.buildActivity(CowCoffeetComentActivity.class, comments).setup();
		assertEquals("还没写完", text(c.get(), R.id.coment_edittext));
	}

	@Test
	public void aSearchFindsTheArticleThatMatches() throws Exception {
		ActivityController<CowCoffeetSearchActivity> c = Robolectric.buildActivity(CowCoffeetSearchActivity.class).setup();
		settle();
		ListView hot = c.get().findViewById(R.id.hot_list);
		// The hot terms come from the server, and "保养" comes first.
		assertEquals("保养", hot.getAdapter().getItem(0));
		EditText edit = c.get().findViewById(R.id.search_edit);
		edit.setText("火花塞");
		// The keyboard's search action starts the results screen and passes the typed text as
		// "search_key".
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent results = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("火花塞", results.getStringExtra("search_key"));
		CowCoffeetSearchDetilsActivity found = Robolectric.buildActivity(CowCoffeetSearchDetilsActivity.class, results).setup().get();
		settle();
		// Only article 9007 matches, and tapping it opens that article.
		assertEquals("搜索结果，共  1  条", text(found, R.id.total));
		click((ListView) found.findViewById(R.id.collectorlist), "火花塞的更换周期");
		assertEquals("9007", shadowOf(found).getNextStartedActivity().getStringExtra("id"));

		// A new search screen shows the last search at the top of its history, so the history
		// outlives the screen.
		ListView history = Robolectric.buildActivity(CowCoffeetSearchActivity.class).setup().get().findViewById(R.id.history_list);
		assertEquals("火花塞", history.getAdapter().getItem(0));
		// The same intent with a search that matches nothing shows the empty layout.
		found = Robolectric.buildActivity(CowCoffeetSearchDetilsActivity.class, results.putExtra("search_key", "摩托艇")).setup().get();
		settle();
		assertEquals(View.VISIBLE, found.findViewById(R.id.layout_null).getVisibility());
	}

	@Test
	public void shareOpensOnceTheArticleIsLoaded() throws Exception {
		CowCoffeetItemActivity item = open("9003");
		// performClick returns true because a click listener is set once the article has loaded.
		// The click neither starts a screen nor closes this one.
		assertTrue(item.findViewById(R.id.share).performClick());
		assertNull(shadowOf(item).getNextStartedActivity());
		assertFalse(item.isFinishing());
		server.stop();
		// With the server stopped, the article cannot load, and share has no click listener, so
		// performClick returns false.
		assertFalse(open("9003").findViewById(R.id.share).performClick());
	}

	private CowCoffeetItemActivity open(String id) throws Exception {
		// Only the id extra is passed, which is how a banner or a push opens an article.
		CowCoffeetItemActivity item = Robolectric.buildActivity(CowCoffeetItemActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		settle();
		return item;
	}

	private JsonObject article(String id) {
		// Returns the server's own record, so a test can change it and also read back what the app
		// wrote to it.
		return server.find("articles", "id", id);
	}

	/** The list row whose title is title. */
	private static View row(ListView list, String title) {
		// Only the list's attached children are searched. A title that is scrolled out of view
		// fails with an AssertionError that names it.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.cowcoffeet_title);
			if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + title);
	}

	private static void click(ListView list, String title) {
		View row = row(list, title);
		// The row's adapter position, which counts any header rows, and the item id at that
		// position are passed the same way a real tap passes them.
		int p = list.getPositionForView(row);
		list.performItemClick(row, p, list.getItemIdAtPosition(p));
	}

	static void scrollToEnd(ListView list) throws Exception {
		// The last item is selected and the listener is then sent scroll state 0 (idle). This is
		// the point at which the list asks for its next page.
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		settle();
	}

	private static void pull(ListView list) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Pull-to-refresh only starts at the top, so the list is first scrolled up 200 px at a
		// time, for at most 20 steps.
		for (int i = 0; i < 20 && list.canScrollVertically(-1); i++) {
			list.scrollListBy(-200);
			passTime(20);
		}
		// A down at y=10, a move to y=500 and an up there, all timed from t, make one 490 px drag
		// that starts the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 500, 0));
		settle();
	}
}
