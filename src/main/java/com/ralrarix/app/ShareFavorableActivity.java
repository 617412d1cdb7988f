/*
 * Reads the saved share title, content and link from UserInfoManager, shows the first two and sets
 * up the Umeng share controller. QQ, QZone, WeChat and WeChat Moments each get a handler added to
 * the SDK and their own share content set on the controller, all using the app logo as image. The
 * share panel opens only from the share button, after three more platforms are removed.
 */
package com.ralrarix.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrarix.app.dao.manage.UserInfoManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * "Share the app for a reward": shows the share texts MySettintActivity saved from getHelpInfo and
 * opens the share panel with them. QQ, QZone and WeChat friends get sharetitle/sharecontent, WeChat
 * Moments gets shareWicketTitle/shareWicketContent; all link to shareurl.
 */
public class ShareFavorableActivity extends TitleActivity implements View.OnClickListener {

	/**
	 * One controller per activity instance, obtained under the "com.umeng.share" descriptor; every
	 * share content below is set on it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_favorable);
		UserInfoManager user = UserInfoManager.getInstance(this);
		// Read once here, so texts saved after this screen opens are not used until it is created
		// again.
		String title = user.getShareTitle(), content = user.getShareContent(), url = user.getShareUrl();
		((TextView) findViewById(R.id.share_favorable_title)).setText(title);
		((TextView) findViewById(R.id.share_favorable_content)).setText(content);
		findViewById(R.id.topbar_btn_return_iv).setOnClickListener(this);
		findViewById(R.id.share_favorable_btn).setOnClickListener(this);

		new UMQQSsoHandler(this, MyApplication.qqappId, MyApplication.qqappKey).addToSocialSDK();
		QQShareContent qq = new QQShareContent();
		qq.setShareContent(content);
		qq.setTitle(title);
		qq.setTargetUrl(url);
		qq.setShareImage(new UMImage(this, R.drawable.ic_logo));
		mController.setShareMedia(qq);

		new QZoneSsoHandler(this, MyApplication.qqappId, MyApplication.qqappKey).addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTitle(title);
		qzone.setTargetUrl(url);
		qzone.setShareImage(new UMImage(this, R.drawable.ic_logo));
		mController.setShareMedia(qzone);
		// The Tencent entry is taken off the platform list, leaving the QQ and QZone handlers
		// added above.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);

		new UMWXHandler(this, MyApplication.wxappId, MyApplication.wxappSecret).addToSocialSDK();
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setShareContent(content);
		weixin.setTitle(title);
		weixin.setTargetUrl(url);
		weixin.setShareImage(new UMImage(this, R.drawable.ic_logo));
		mController.setShareMedia(weixin);

		// Created here but added to the SDK only at the end, once it is marked for Moments.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, MyApplication.wxappId, MyApplication.wxappSecret);
		CircleShareContent circle = new CircleShareContent();
		// Moments takes its content and title from the shareWicket fields; only the link is the
		// same as for the other platforms.
		circle.setShareContent(user.getShareWicketContent());
		circle.setTitle(user.getShareWicketTitle());
		circle.setTargetUrl(url);
		circle.setShareImage(new UMImage(this, R.drawable.ic_logo));
		mController.setShareMedia(circle);
		// Marked as Moments before it is added, else it registers as a second friend share.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_return_iv:
			finish();
			break;
		case R.id.share_favorable_btn:
			// Removed on every tap before the panel opens, so these three platforms are not
			// offered in it.
			mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SINA);
			mController.openShare(this, false);
			break;
		}
	}
}
