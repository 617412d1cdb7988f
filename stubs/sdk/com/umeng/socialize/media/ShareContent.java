package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng social SDK: common base of the per-platform share contents. The setters
 * are no-ops since nothing is shared here.
 */
public abstract class ShareContent {
	public void setShareContent(String text) {
	}

	public void setTitle(String title) {
	}

	public void setShareImage(UMImage image) {
	}

	public void setTargetUrl(String url) {
	}
}
