/*
 * A share panel that is docked to the bottom of the screen and spans its full width. In onCreate
 * each button is tagged with the SHARE_MEDIA at the same array index. A click passes that tag and
 * the dialog to the listener, then closes the dialog.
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

public class BannerShareDialog extends Dialog implements View.OnClickListener {
	public ShareListener listener;
	/**
	 * This array and shareMedias are matched by index, so both must list the same number of
	 * entries in the same order. If shareMedias is shorter, the tagging loop throws.
	 */
	private static final int[] buttonIds = { R.id.share_dialog_weixin, R.id.share_dialog_weixin_circle,
		R.id.share_dialog_qq, R.id.share_dialog_qzone, R.id.share_dialog_tencent,
		R.id.share_dialog_sina, R.id.share_dialog_renren };
	private static final SHARE_MEDIA[] shareMedias = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
		SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT,
		SHARE_MEDIA.SINA, SHARE_MEDIA.RENREN };

	public BannerShareDialog(Context context) {
		super(context);
	}

	public BannerShareDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setListener(ShareListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.banner_share_dialog);
		
		for (int i = 0; i < buttonIds.length; ++i) {
			// Every id must exist in banner_share_dialog, or findViewById returns null and the
			// next line fails.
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
			// The listener gets the SHARE_MEDIA value as an Object and has to cast it.
			listener.onShare(v.getTag(), this);
		}
		// The dialog closes on every click, even when no listener is set.
		dismiss();
	}


	public interface ShareListener {
		public void onShare(Object shareMedia, BannerShareDialog dialog);
	}

}
