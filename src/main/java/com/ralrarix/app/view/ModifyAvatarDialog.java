package com.ralrarix.app.view;

import android.content.Context;

/**
 * Bottom sheet for picking a new avatar from the album or the camera: the image dialog without its
 * banner rows (type 0).
 */
public abstract class ModifyAvatarDialog extends DemandImgDialog {

	public ModifyAvatarDialog(Context context) {
		super(context, 0);
	}

	/** Album chosen; the implementation dismisses. */
	@Override
	public abstract void doGoToImg();

	/** Camera chosen; the implementation dismisses. */
	@Override
	public abstract void doGoToPhone();
}
