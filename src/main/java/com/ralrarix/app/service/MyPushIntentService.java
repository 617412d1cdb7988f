/*
 * Turns each incoming push message into a system notification whose id is a counter kept in shared
 * preferences. onMessage advances the counter, parses the message body and its custom JSON, and
 * stores the click fields under that id through PushidManager. It then posts either a
 * picture-style notification via shwoNotify or a plain one. receiveMsmIntent ties each
 * notification to a broadcast for NotifyClickReceiver whose action is the id, so a click can look
 * up the stored fields. The downloaded picture is kept in the bitmap field across these calls.
 */
package com.ralrarix.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralrarix.app.R;
import com.ralrarix.app.dao.manage.PushidManager;
import com.ralrarix.app.util.BitmapManager;
import com.ralrarix.app.util.StringUtil;
import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {
	private static final String TAG = MyPushIntentService.class.getName();
	/**
	 * Fetched in each onMessage before posting; shwoNotify relies on it already being set.
	 */
	public static NotificationManager myNotiManager;
	private static NotificationCompat.Builder mBuilder;
	private final String title = "牛汽配";
	/**
	 * Set from the pic field in onMessage and read by shwoNotify for the big picture, then
	 * recycled and cleared after posting.
	 */
	Bitmap bitmap = null;// for bigview

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		SharedPreferences shared = getSharedPreferences("pushindex", 0);
		int index = shared.getInt("index", 0);
		SharedPreferences.Editor editor = shared.edit();

		// The counter counts up to 10000 and then wraps to 0: a stored 9999 becomes 10000, and a
		// stored 10000 becomes 0. Ids therefore repeat, and a later notification replaces an
		// earlier one with the same id.
		if (shared.getInt("index", 0) > 9999) {
			index = 0;
			editor.putInt("index", index);
		} else {
			index = index + 1;
			editor.putInt("index", index);
		}

		// Committed before any parsing, so the counter advances even when the message later fails.
		editor.commit();

		myNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			String message = intent.getStringExtra("body");
			// The body is the full message JSON; its custom part is parsed again as JSON holding
			// pic, type, p1 to p3, date, msgtitle and desc.
			UMessage msg = new UMessage(new JSONObject(message));
			JSONObject jsonObject = new JSONObject(msg.custom);

			bitmap = BitmapManager.down11loadBitmap(jsonObject.optString("pic"));

			Log.d(TAG, "message=" + message); // 消息体
			Log.d(TAG, "custom=" + msg.custom); // 自定义消息的内容
			// Stores the click payload under the same index used as the notification id and the
			// broadcast action, which is how NotifyClickReceiver finds it.
			PushidManager.getInstance(this).setPushObj(index,
					jsonObject.optInt("type"), jsonObject.optString("p1"),
					jsonObject.optString("p2"), jsonObject.optString("p3"),
					jsonObject.optString("date"),
					jsonObject.optString("msgtitle"));

			// The picture style is used only when a bitmap was obtained and getSystemVersion is
			// above 16; otherwise a plain auto-cancelling notification with sound is posted.
			if (bitmap != null && StringUtil.getSystemVersion() > 16) {
				shwoNotify(context, index, jsonObject.optString("desc"));
			} else {

				Notification myNoti = new Notification();
				myNoti.flags = Notification.FLAG_AUTO_CANCEL;
				myNoti.icon = R.drawable.ic_launcher;
				myNoti.defaults = Notification.DEFAULT_SOUND;
				myNoti.setLatestEventInfo(context, title,
						jsonObject.optString("desc"),
						receiveMsmIntent(context, index));
				myNotiManager.notify(index, myNoti);
			}

			// Recycled only after notify has run, because shwoNotify reads this field.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

		} catch (Exception e) {
			// A parse or download failure ends up here and no notification is posted, though the
			// counter has already moved.
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * Both the request code and the action equal the index, so each index gets its own
	 * PendingIntent, and FLAG_UPDATE_CURRENT refreshes one that is reused when an index wraps
	 * around.
	 */
	public PendingIntent receiveMsmIntent(Context mContext, int index) {
		Intent clickIntent = new Intent(this, NotifyClickReceiver.class);
		clickIntent.setAction(index + "");
		PendingIntent appIntent = PendingIntent.getBroadcast(mContext, index,
				clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return appIntent;

	}

	/**
	 * Builds a notification from a custom layout showing the launcher icon, the title and desc,
	 * adds a big-picture style taken from the bitmap field, and posts it under index through
	 * myNotiManager.
	 */
	public void shwoNotify(Context mContext, int index, String desc) {

		RemoteViews view_custom = new RemoteViews(getPackageName(),
				R.layout.view_custom);
		view_custom.setImageViewResource(R.id.view_notification_icon,
				R.drawable.ic_launcher);
		view_custom.setInt(R.id.view_notification_icon,
				"setBackgroundResource", R.drawable.ic_launcher);
		view_custom.setTextViewText(R.id.view_notification_title, title);
		view_custom.setTextViewText(R.id.view_notification_text, desc);

		Bitmap btm1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContent(view_custom)

		.setContentIntent(receiveMsmIntent(mContext, index)).setPriority(0)

		.setOngoing(false).setSmallIcon(R.drawable.ic_launcher)

		.setAutoCancel(true)

		.setLargeIcon(btm1)

		.setStyle(
				new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
						.setBigContentTitle(title).setSummaryText(desc))
				.build();
		Notification notify = mBuilder.build();
		notify.contentView = view_custom;
		myNotiManager.notify(index, notify);

		btm1.recycle();
	}

}
