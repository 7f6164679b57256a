/*
 * Lets the user pick an emoji for a messenger. onCreate reads the SDK request from the launching
 * Intent and sets up the emoji list and the floating preview. The list's callbacks show or hide
 * the preview on press and send the chosen file on selection, and the hint dialog's finish
 * callback closes the activity. A pick answers the request when one was read and sends a new emoji
 * otherwise; the activity closes only when that send returns true.
 */
package com.raldetix.emojimm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.raldetix.emojimm.dialog.WxHintDialog;
import com.raldetix.emojimm.fragment.FloatingFragment;
import com.raldetix.emojimm.fragment.MyEmojiWXFragment;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.util.FileUtils;
import com.selrovel.sdk.api.SdkApi;
import com.selrovel.sdk.openapi.ApiRequest;

/**
 * Opened by the messenger with its request in the Intent: the chosen emoji answers the request.
 * Opened without a request, it shows the tutorial, whose finish closes it.
 */
public class EntryActivity extends FragmentActivity implements MyEmojiWXFragment.AddClickListener,
		WxHintDialog.WxFinishListener {
	private SdkApi sdk;
	private ApiRequest request;
	private FloatingFragment floating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		sdk = new SdkApi(this);
		request = sdk.readRequest(getIntent());
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.entry_content, new MyEmojiWXFragment())
					.add(R.id.entry_floating, new FloatingFragment()).commit();
			// Runs the adds now, so the lookup of the floating fragment below finds it on first
			// creation.
			getSupportFragmentManager().executePendingTransactions();
			if (request == null) {
				WxHintDialog dialog = new WxHintDialog(this, R.style.AppDialog);
				dialog.setListener(this);
				dialog.show();
			}
		}
		floating = (FloatingFragment) getSupportFragmentManager().findFragmentById(R.id.entry_floating);
	}

	@Override
	public void onEmojiSelected(Emoji emoji) {
		String path = FileUtils.getImageFile(emoji.serverHost + emoji.downloadPath).getPath();
		// When the send returns false the activity stays open.
		if (request != null ? sdk.sendResponse(request, path) : sdk.sendEmoji(path))
			finish();
	}

	@Override
	public void onEmojiLongPress(Emoji emoji, View view) {
		floating.show(view, emoji.serverHost + emoji.downloadPath);
	}

	@Override
	public void onEmojiReleased() {
		floating.hide();
	}

	@Override
	public void onAddClick() {
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public void onFinish() {
		finish();
	}
}
