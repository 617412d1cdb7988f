/*
 * Offers sharing to WeChat friends and to Moments through the Umeng social SDK. onCreate wires the
 * three click targets, then calls initView and intss in that order. As a result, shareh5s has to
 * be set before the dialog is first shown or inside an overriding initView. intss registers both
 * WeChat handlers and stores one content object per platform on the shared controller. A tap then
 * posts to the chosen platform through that same controller.
 */
package com.ralrarix.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarix.app.MyApplication;
import com.ralrarix.app.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class WxShareDialog extends Dialog implements View.OnClickListener {
	protected LinearLayout wx_layout;
	protected LinearLayout wxpyq_layout;
	protected TextView close;
	private LayoutInflater factory;
	/**
	 * One controller, fetched with the "com.umeng.share" descriptor, holds the content set in
	 * intss and performs the post in setShare.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private Context context;
	protected String shareh5s;

	
	public WxShareDialog(Context context) {
		super(context, R.style.dialog_2);
		this.context = context;
		factory = LayoutInflater.from(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.wxdialog, null));
		wx_layout = (LinearLayout) findViewById(R.id.wx_layout);
		wxpyq_layout = (LinearLayout) findViewById(R.id.wxpyq_layout);
		close = (TextView) findViewById(R.id.closes);
		close.setOnClickListener(this);
		wx_layout.setOnClickListener(this);
		wxpyq_layout.setOnClickListener(this);
		initView();
		intss();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wx_layout:
			setShare(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.wxpyq_layout:
			setShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.closes:
			dismiss();
			break;
		}
	}

	/**
	 * Empty hook that runs just before intss, the last point at which a subclass can set shareh5s.
	 */
	public void initView() {
	}

	/**
	 * 向指定平台发起分享
	 */
	private void setShare(SHARE_MEDIA platform) {
		// Both listener callbacks are empty, so the dialog stays open and shows nothing on success
		// or failure.
		mController.postShare(context, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
			}
		});
	}

	public void intss() {
		UMWXHandler wxHandler = new UMWXHandler(context, MyApplication.wxappId,
				MyApplication.wxappSecret);
		// 微信好友
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent("汽配采购，找示例商城！事故件一站式采购平台。");
		weixinContent.setTitle("我在示例商城获得了一个红包，点击领取！");
		// shareh5s is read when onCreate runs, so later changes to it do not reach this content.
		weixinContent.setTargetUrl(shareh5s);
		weixinContent.setShareImage(new UMImage(context, R.drawable.ic_logo));
		mController.setShareMedia(weixinContent);
		// 微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(context,
				MyApplication.wxappId, MyApplication.wxappSecret);
		// 支持微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent("汽配采购，找示例商城！事故件一站式采购平台。");
		circleMedia.setTitle("我在示例商城获得了一个红包，点击领取！");
		circleMedia.setShareImage(new UMImage(context, R.drawable.ic_logo));
		circleMedia.setTargetUrl(shareh5s);
		mController.setShareMedia(circleMedia);
		// setToCircle(true) marks this second handler for Moments, while the first handler serves
		// friend chats.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
}
