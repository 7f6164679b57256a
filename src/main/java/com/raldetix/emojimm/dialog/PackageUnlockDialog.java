/*
 * A dialog that shows an image loaded by URL and a message, with cancel and OK buttons. The
 * buttons report BUTTON_NEGATIVE or BUTTON_POSITIVE to a DialogInterface listener. onCreate reads
 * message and imageUrl when it copies them into the views. Values set after that do not reach the
 * views that were already built.
 */
package com.raldetix.emojimm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.view.UrlImageView;

public class PackageUnlockDialog extends Dialog implements View.OnClickListener {
	public String message;
	public String imageUrl;
	public DialogInterface.OnClickListener buttonListener;
	

	public PackageUnlockDialog(Context context) {
		super(context);
	}

	public PackageUnlockDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setImageUrl(String url) {
		this.imageUrl = url;
	}
	
	public void setButtonListener(DialogInterface.OnClickListener listener) {
		this.buttonListener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.package_unlock_dialog);
		
		((UrlImageView)findViewById(R.id.package_dialog_image)).setUrl(this.imageUrl);
		((TextView)findViewById(R.id.package_dialog_text)).setText(this.message);
		
		((Button)findViewById(R.id.package_button_cancel)).setOnClickListener(this);
		((Button)findViewById(R.id.package_button_ok)).setOnClickListener(this);
	}
	
	/**
	 * Neither button closes the dialog, so the listener has to call dismiss itself. Clicks from
	 * any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.package_button_cancel:
				if (buttonListener != null) {
					buttonListener.onClick(this, BUTTON_NEGATIVE);
				}
			break;
			case R.id.package_button_ok:
				if (buttonListener != null) {
					buttonListener.onClick(this, BUTTON_POSITIVE);
				}
			break;
		}
	}

}
