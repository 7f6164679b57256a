/*
 * A bottom-docked, full-width share panel with eight targets. The QQ-avatar button is mapped to
 * SHARE_MEDIA.GENERIC and each other button to its own platform. onCreate tags each button with
 * the value at the same index. A click passes that tag to the listener and then closes the dialog.
 */
package com.raldetix.emojimm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.raldetix.emojimm.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends Dialog implements View.OnClickListener {
	public ShareDialogListener listener;
	/**
	 * This array and shareMedias are matched by index, and both hold eight entries. Adding a
	 * button means adding its media at the same position.
	 */
	private static final int[] buttonIds = { R.id.share_dialog_weixin, R.id.share_dialog_weixin_circle,
		R.id.share_dialog_qq, R.id.share_dialog_qq_avatar,
		R.id.share_dialog_qzone, R.id.share_dialog_tencent,
		R.id.share_dialog_sina, R.id.share_dialog_renren };
	/**
	 * The fourth entry pairs share_dialog_qq_avatar with GENERIC, not with QQ.
	 */
	private static final SHARE_MEDIA[] shareMedias = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
		SHARE_MEDIA.QQ, SHARE_MEDIA.GENERIC,
		SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT,
		SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN };

	public ShareDialog(Context context) {
		super(context);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setListener(ShareDialogListener lis) {
		this.listener = lis;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.package_share_dialog);
		
		for (int i = 0; i < buttonIds.length; ++i) {
			// A null result here, from an id missing in package_share_dialog, makes setTag throw.
			View v = findViewById(buttonIds[i]);
			v.setTag(shareMedias[i]);
			v.setOnClickListener(this);
		}
		
		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}


	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The tag arrives as an Object, and for the avatar button it is SHARE_MEDIA.GENERIC.
			listener.onShare(v.getTag(), this);
		}
		// The dialog closes even when no listener is set.
		dismiss();
	}


	public interface ShareDialogListener {
		public void onShare(Object shareMedia, ShareDialog shareDialog);
	}

}
