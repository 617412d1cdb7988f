package com.ralrarix.app;

import static com.ralrarix.server.ShopServer.find;
import static com.ralrarix.server.ShopServer.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrarix.app.util.ObjectUtils;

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
}
