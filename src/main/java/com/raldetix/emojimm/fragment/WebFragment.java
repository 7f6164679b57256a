/*
 * Abstract base for fragments that show one URL in a JavaScript-enabled WebView and keep the
 * page's title as the fragment and activity title. The URL may be set before or after the view
 * exists. onCreateView loads the stored URL, and setUrl loads a new one at once when a view is
 * present. Title updates come from the clients built by createWebViewClient and
 * createWebChromeClient, which subclasses can replace.
 */
package com.raldetix.emojimm.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.model.Banner;

public abstract class WebFragment extends BaseFragment {
	
	// 接口监听
	
	public interface WebActionListener {
		public void onWebAction(Object shareMedia, String title, Banner banner);
	}
	
	// 数据成员
	
	protected String url;
	protected String title;
	protected WebView webView;
	protected WebActionListener listener;
	
	public void setUrl(String url) {
		this.url = url;
		// Skips reloading when the WebView already shows this URL; when there is no view yet, the
		// URL waits for onCreateView.
		if (this.webView != null && !TextUtils.equals(this.webView.getUrl(), this.url)) {
			this.webView.loadUrl(this.url);
		}
	}
	
	@Override
	public String getTitle() {
		// Null until a page has reported a title through one of the clients.
		return title;
	}
	
	@Override
	public boolean handlesBack() {
		return true;
	}
	
	protected WebViewClient createWebViewClient() {
		return new TitleWebViewClient(this);
	}
	
	protected WebChromeClient createWebChromeClient() {
		return new TitleWebChromeClient(this);
	}
	
	// 生命周期

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement WebActionListener or this cast throws
		// ClassCastException.
		this.listener = (WebActionListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = (WebView) inflater.inflate(R.layout.fragment_web, container, false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.setWebChromeClient(createWebChromeClient());
		webView.setWebViewClient(createWebViewClient());
		webView.loadUrl(url);
		
		return webView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The WebView is destroyed before the reference is dropped, so its resources are released
		// together with the view.
		this.webView.destroy();
		this.webView = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
