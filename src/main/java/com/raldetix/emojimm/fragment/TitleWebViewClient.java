/*
 * When a page finishes loading, stores the WebView's title in the owning WebFragment and shows it
 * as the activity title while the fragment is attached.
 */
package com.raldetix.emojimm.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class TitleWebViewClient extends WebViewClient {
    
    final WebFragment fragment;
    
    TitleWebViewClient(WebFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.title = view.getTitle();
        if (fragment.getActivity() != null) {
            fragment.getActivity().setTitle(fragment.title);
        }
    }
}
