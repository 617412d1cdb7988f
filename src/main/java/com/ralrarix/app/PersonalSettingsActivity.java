/*
 * Settings screen that opens the other settings screens, clears cached files after a confirmation,
 * shows the cache size on each resume, and downloads and installs an update package. onCreate must
 * call initView, initData and initDownloadViews in that order: initData fills views that initView
 * finds, and initDownloadViews copies updateUrl, which initData sets. Tapping the update row
 * starts a background thread running mdownApkRunnable, which streams the package to a file and
 * posts progress, finished and failed messages to mHandler. mHandler draws progress into a
 * notification, resets Const.isDownload and, on success, calls installApk, which checks the
 * package name and signatures before opening the installer. The update row's progress views live
 * in static MyApplication fields, which initData, the click handler and mHandler all reach.
 */
package com.ralrarix.app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarix.app.util.Const;
import com.ralrarix.app.util.DataCleanManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalSettingsActivity extends TitleActivity {

	private RelativeLayout message_setting_layout, clean_cache_layout,
			feedback_layout, help_layout, about_layout;
	private ImageView back_btn, check_update_btn;// 设置返回按钮
	/**
	 * Taken from the "url" extra and forwarded unchanged to the help screen, but only when it is
	 * non-null.
	 */
	private String[] helpUrl;// 帮助中心地址
	/**
	 * "1" means a newer version exists; any other non-empty value is treated as up to date; null
	 * or empty leaves the row as the layout defines it.
	 */
	private String update;// 是否有新版本信息
	private String updateUrl;// 新版本下载链接
	private String version;// 新版本号
	private TextView check_update_new,check_update_text,clean_cache_text;
	private Context mSelf;
	private MessageHandler messageHandler; // 用户处理从异步请求线程返回的信息
	private final String TAG = "PersonalSettingsActivity";
	/**
	 * Request tag that MessageHandler compares with msg.arg2; messages carrying any other arg2 are
	 * ignored.
	 */
	private int flag = 100;
	/**
	 * Last percentage shown in the notification. The download thread raises it by one per buffer
	 * read while it trails progress, and mHandler reads it for the bar and the rate text.
	 */
	int handmsg = 1;
	/**
	 * These three are created by initDownloadViews and startDownload, then reused by mHandler on
	 * every progress tick.
	 */
	private NotificationManager nm = null;
	private Notification nn = null;
	private RemoteViews view = null;
	
	private AlertDialog dlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_settings);
		initView();
		initData();
		initDownloadViews();
	}

	// 初始化布局内容
	public void initView() {
		mSelf = this;
		// Binding to the main looper lets handleMessage touch views whatever thread posts the
		// message.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);
		message_setting_layout = (RelativeLayout) findViewById(R.id.message_setting_layout);
		clean_cache_layout = (RelativeLayout) findViewById(R.id.clean_cache_layout);
		feedback_layout = (RelativeLayout) findViewById(R.id.feedback_layout);
		help_layout = (RelativeLayout) findViewById(R.id.help_layout);
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		back_btn = (ImageView) findViewById(R.id.back);
		check_update_btn = (ImageView) findViewById(R.id.check_update_btn);
		clean_cache_text = (TextView) findViewById(R.id.clean_cache_text);
		check_update_new = (TextView) findViewById(R.id.check_update_new);
		check_update_text = (TextView) findViewById(R.id.check_update_text);
		MyApplication.check_update_layout = (RelativeLayout) findViewById(R.id.check_update_layout);
		MyApplication.update_anim_text = (TextView) findViewById(R.id.update_anim_text);
		MyApplication.listview_foot_progress = (ProgressBar) findViewById(R.id.listview_foot_progress);
		// Each view gets its own listener instance, and all of them dispatch on the view id inside
		// selistener.
		back_btn.setOnClickListener(new selistener());
		message_setting_layout.setOnClickListener(new selistener());
		clean_cache_layout.setOnClickListener(new selistener());
		feedback_layout.setOnClickListener(new selistener());
		help_layout.setOnClickListener(new selistener());
		MyApplication.check_update_layout.setOnClickListener(new selistener());
		about_layout.setOnClickListener(new selistener());
	}

	// 初始化数据
	private void initData() {
		helpUrl = getIntent().getExtras().getStringArray("url");
		update = getIntent().getStringExtra("update");
		updateUrl = getIntent().getStringExtra("updateUrl");
		version = getIntent().getStringExtra("version");
		// A null or empty update value skips both the version display and the download-in-progress
		// check.
		if(update != null && !update.equals("")){
			if (update.equals("1")) {// 有新版本
				MyApplication.check_update_layout.setEnabled(true);
				check_update_new.setVisibility(View.VISIBLE);
				check_update_text.setVisibility(View.VISIBLE);
				check_update_btn.setVisibility(View.VISIBLE);
				if(version != null && !version.equals("")){// 显示新版本号
					check_update_text.setText(version);
				}
			} else {
				MyApplication.check_update_layout.setEnabled(false);
				check_update_new.setVisibility(View.GONE);
				check_update_text.setText("已是最新版本");
			}
			// Const.isDownload stays 0 while a download runs, so reopening this screen
			// mid-download shows the spinner and hides the version text.
			if(Const.isDownload == 0){// 正在下载
				check_update_new.setVisibility(View.GONE);
				check_update_text.setVisibility(View.GONE);
				MyApplication.listview_foot_progress.setVisibility(View.VISIBLE);
				MyApplication.update_anim_text.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Every branch except the back button records an analytics event before acting.
	 */
	public class selistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.message_setting_layout:// 消息设置
				MobclickAgent.onEvent(PersonalSettingsActivity.this, "setting_msg");
				intent = new Intent(PersonalSettingsActivity.this,
						PersonalMessageSettingsDetailActivity.class);
				startActivity(intent);
				break;
			case R.id.clean_cache_layout:// 清除缓存
				MobclickAgent.onEvent(PersonalSettingsActivity.this, "setting_clean");
				showAlert();
				break;
			case R.id.feedback_layout:// 意见反馈
				MobclickAgent.onEvent(PersonalSettingsActivity.this, "setting_feedback");
				intent = new Intent(PersonalSettingsActivity.this,
						ProposalActivity.class);
				startActivity(intent);
				break;
			case R.id.help_layout:// 帮助中心
				MobclickAgent.onEvent(PersonalSettingsActivity.this, "setting_help");
				intent = new Intent(PersonalSettingsActivity.this,
						PersonalHelpActivity.class);
				// With no help addresses, the help screen starts without the "url" extra.
				if (helpUrl != null) {
					intent.putExtra("url", helpUrl);
				}
				startActivity(intent);
				break;
			case R.id.check_update_layout:// 检查版本更新
				// This guard keeps a second download thread from starting. The flag goes to 0
				// before the thread starts and back to 1 when mHandler gets the finished or failed message.
				if(Const.isDownload == 1){// 没在下载
					MobclickAgent.onEvent(PersonalSettingsActivity.this, "setting_new_version");
					check_update_text.setVisibility(View.GONE);
					MyApplication.listview_foot_progress.setVisibility(View.VISIBLE);
					MyApplication.update_anim_text.setVisibility(View.VISIBLE);
					Const.isDownload = 0;
					startDownload();// 开始下载
				}
				
				break;
			case R.id.back:// 返回按钮
				finish();
				break;
			case R.id.about_layout:// 关于我们
				MobclickAgent.onEvent(PersonalSettingsActivity.this, "setting_about_us");
				intent = new Intent(PersonalSettingsActivity.this,
						AboutusActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	// 用于获取返回结果
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			if (msg.arg2 == flag) {
				if (msg.arg1 == 1) {
					try {
						JSONObject jb = new JSONObject(msg.obj.toString());
						int status = jb.getInt("status");
						Log.e(TAG, "status:" + status);
						if (status == 0) {
							Toast.makeText(mSelf, R.string.net_error,
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Toast.makeText(mSelf, R.string.net_error, Toast.LENGTH_LONG)
							.show();
				}

			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 显示缓存大小
		try {
			// The size is measured over the app's internal files directory; any exception is
			// printed, and the text keeps its previous value.
			clean_cache_text.setText(DataCleanManager.getCacheSize(new File(getFilesDir()+File.separator)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示对话框
	private void showAlert() {
		// show() comes first because the dialog installs its own content when shown; setting the
		// window content afterwards replaces it with the custom layout.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.custom_alertdialog);
		TextView tv_cocent = (TextView) window.findViewById(R.id.message);
		tv_cocent.setText("确定清除缓存吗？");
		TextView tv_ok = (TextView) window.findViewById(R.id.ok);
		tv_ok.setText("是的");
        tv_ok.setOnClickListener(new View.OnClickListener() {
          
                @Override
                public void onClick(View v) {
                	dlg.cancel();
    				// Instead of re-measuring after cleaning, the label is set to a fixed zero
    				// size; the next onResume measures again.
    				DataCleanManager.cleanFiles(mSelf);
    				try {
    					clean_cache_text.setText("0.00KB");
    					Toast.makeText(mSelf, "清除缓存成功！", Toast.LENGTH_SHORT).show();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
                }
        });
        TextView tv_cancel = (TextView) window.findViewById(R.id.cancle);
        tv_cancel.setText("我在想想");
        tv_cancel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        dlg.cancel();
                }
        });
	}
	
	public void initDownloadViews() {
		// The notification manager and one blank Notification are made once per screen. The save
		// file name is fixed, so each download overwrites the last one.
		nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		nn = new Notification();
		// The URL is copied at this point, so initData must already have read it from the intent.
		apkDownloadPath = updateUrl;
		savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/NotificationDemo";
		saveFileName = savePath + "/sopell.apk";
	}

	public void startDownload() {
		ShowToast("开始下载新版本", this);

		// Fresh remote views are built for each download; nothing reaches the notification until
		// the first progress tick.
		view = new RemoteViews(getPackageName(),
				R.layout.custom_download_apk_noque);
		nn.icon = R.drawable.ic_launcher;
		view.setImageViewResource(R.id.app_icon, R.drawable.ic_launcher);

		Thread mdownNewApkThread = new Thread(mdownApkRunnable);
		mdownNewApkThread.start();
	}

	/**
	 * what 0 is a progress tick, what 1 is download finished and what 2 is download failed. The default constructor binds to
	 * the looper of the thread that builds the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The bar maximum is 100 and the value is handmsg. Notification id 0 is reused, so
				// each tick replaces the same notification.
				view.setProgressBar(R.id.progress_bar, 100, handmsg, false);
				view.setTextViewText(R.id.rate, handmsg + "%");
				nn.contentView = view;
				nm.notify(0, nn);
				super.handleMessage(msg);
				break;
			case 2:
				ShowToast("下载失败", mSelf);
				// Both end cases set the flag back to 1, so a later tap on the update row can
				// start another download.
				Const.isDownload = 1;
				MyApplication.listview_foot_progress.setVisibility(View.GONE);
				MyApplication.update_anim_text.setVisibility(View.GONE);
				check_update_text.setVisibility(View.VISIBLE);
				break;
			case 1:
				ShowToast("下载完成", mSelf);
				Const.isDownload = 1;
				MyApplication.listview_foot_progress.setVisibility(View.GONE);
				MyApplication.update_anim_text.setVisibility(View.GONE);
				installApk();
				
				break;
			}
		};
	};

	/**
	 * Concatenating with "" turns any object into text; a null msg shows as "null".
	 */
	private static void ShowToast(Object msg, Context context) {
		Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
	}

	private String apkDownloadPath;
	private String savePath;
	private String saveFileName;
	private int progress;

	private Runnable mdownApkRunnable = new Runnable() {

		public void run() {
			URL uu;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				uu = new URL(apkDownloadPath);
				conn = (HttpURLConnection) uu
						.openConnection();
				conn.connect();
				// Worked example: for a length of 2048, the first 1024-byte read gives count 1024
				// and progress 50. Because handmsg is 1 and below 50, it becomes 2 and one tick is
				// posted, so the bar moves at most one percent per read.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File file = new File(savePath);
				if (!file.exists()) {
					// mkdir creates only the last directory level, beneath the external storage
					// root.
					file.mkdir();
				}
				String apkFile = saveFileName;
				File ApkFile = new File(apkFile);
				fos = new FileOutputStream(ApkFile);
				int count = 0;
				int numread;
				byte buf[] = new byte[1024];
				while (true) {
					numread = is.read(buf);
					count += numread;
					progress = (int) (((float) count / length) * 100);
					// 更新进度
					if (handmsg < progress) {
						handmsg++;
						mHandler.sendEmptyMessage(0);
					}
					// End of stream, when read returns -1, posts the finished message and leaves
					// the loop before any write.
					if (numread <= 0) {
						// 下载完成通知安装
						mHandler.sendEmptyMessage(1);
						break;
					}
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// A bad URL and an I/O error both post message 2; other exceptions are not caught
				// here.
				mHandler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Running in finally, this releases the connection whether the download finished
				// or failed.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	/**
	 * A missing file only shows a toast. A file that fails the signature check is deleted before
	 * the toast, so it cannot be opened later.
	 */
	private void installApk() {
		File apkfile = new File(saveFileName);
		if (!apkfile.exists()) {
			ShowToast("要安装的文件不存在，请检查路径", this);
			return;
		}
		if (!isSignedAsThisApp(apkfile)) {
			apkfile.delete();
			ShowToast("安装包校验失败", this);
			return;
		}
		// The file URI with the package-archive MIME type lets the system installer handle the
		// intent.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(i);
	}

	// 校验安装包与当前应用包名及签名一致
	private boolean isSignedAsThisApp(File apkfile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the analytics call in onResume.
		MobclickAgent.onPause(this);
	}

}
