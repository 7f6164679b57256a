/*
 * Copies each page title the WebView reports into the owning WebFragment and, while the fragment
 * is attached, shows it as the activity title.
 */
package com.raldetix.emojimm.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class TitleWebChromeClient extends WebChromeClient {
    
    final WebFragment fragment;
    
    TitleWebChromeClient(WebFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        fragment.title = title;
        if (fragment.getActivity() != null) {
            fragment.getActivity().setTitle(fragment.title);
        }
    }
}
