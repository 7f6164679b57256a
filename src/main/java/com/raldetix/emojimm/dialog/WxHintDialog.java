/*
 * A tutorial dialog whose pages come from TutorialPagerAdapter, with a DotIndicator that follows
 * swipes. nextPage and notifyFinish let outside code move to the next page or report that the
 * tutorial has ended.
 */
package com.raldetix.emojimm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.adapter.TutorialPagerAdapter;
import com.raldetix.emojimm.view.DotIndicator;

public class WxHintDialog extends Dialog {
	private ViewPager pager;
	private DotIndicator indicator;
	private WxFinishListener listener;
	
	public interface WxFinishListener {
		public void onFinish();
	}
	
	public WxHintDialog(Context context) {
		super(context);
	}
	
	public WxHintDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setListener(WxFinishListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_hint_dialog);
				
		pager = (ViewPager) findViewById(R.id.wx_hint_pager);
		indicator = (DotIndicator) findViewById(R.id.wx_hint_indicator);
		// The adapter receives this dialog.
		TutorialPagerAdapter adapter = new TutorialPagerAdapter(this);
		pager.setAdapter(adapter);
		// The dot count is taken from the adapter's page count before the indicator is registered
		// for page changes.
		indicator.setCount(pager.getAdapter().getCount());
		indicator.setCurrentPosition(0);
		// The indicator acts as the page-change listener, so its dots follow each swipe.
		pager.setOnPageChangeListener(indicator);
	}
	
	/**
	 * This only tells the listener; it does not close the dialog.
	 */
	public void notifyFinish() {
		if (listener != null) {
			listener.onFinish();
		}
	}
	
	/**
	 * pager is null until onCreate has run, so calls made earlier do nothing. Past the last page,
	 * ViewPager clamps the item index.
	 */
	public void nextPage() {
		if (pager != null) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		}
	}

}
