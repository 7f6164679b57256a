/*
 * A hint overlay that closes when the user taps anywhere on the hint_root frame, the only view
 * given a click listener.
 */
package com.raldetix.emojimm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.raldetix.emojimm.R;

public class PackageHintDialog extends Dialog implements View.OnClickListener {
	private FrameLayout rootLayout;
	
	public PackageHintDialog(Context context) {
		super(context);
	}
	
	public PackageHintDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_hint_dialog);
				
		// The cast requires hint_root to be a FrameLayout in package_hint_dialog.
		rootLayout = (FrameLayout) findViewById(R.id.hint_root);
		rootLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		dismiss();
	}

}
