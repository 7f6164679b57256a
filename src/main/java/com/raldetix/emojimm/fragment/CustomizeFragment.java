/*
 * Shows a fixed web page set in the constructor, using plain WebViewClient and WebChromeClient
 * instances in place of whatever the base web fragment would create. It also empties the options
 * menu so no actions appear.
 */
package com.raldetix.emojimm.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.raldetix.emojimm.R;

public class CustomizeFragment extends WebFragment {
	
	public CustomizeFragment() {
		setUrl("http://www.emojiapp.example/aboutus/index.php");
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.title_customize);
	}
	
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient();
	}
	
	@Override
	protected WebChromeClient createWebChromeClient() {
		return new WebChromeClient();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
	}
}
