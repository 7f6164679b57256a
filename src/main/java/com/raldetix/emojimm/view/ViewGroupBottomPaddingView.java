/*
 * A blank view whose height is held at the screen width times the drawer height ratio, both by
 * AbsListView layout params set in every constructor and by overriding the measured height.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.raldetix.emojimm.util.DisplayUtils;

public class ViewGroupBottomPaddingView extends View {

	public ViewGroupBottomPaddingView(Context context) {
		super(context);
		applyLayoutParams();
	}

	public ViewGroupBottomPaddingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyLayoutParams();
	}

	public ViewGroupBottomPaddingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyLayoutParams();
	}

	private void applyLayoutParams() {
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (DisplayUtils.screenWidth * MyEmojiDrawerLayout.HEIGHT_RATIO)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's spec decides only the width; the height is forced, so a 1080-pixel screen
		// width gives (int)(1080 × 0.26875) = 290 pixels.
		setMeasuredDimension(getMeasuredWidth(), (int) (DisplayUtils.screenWidth * MyEmojiDrawerLayout.HEIGHT_RATIO));
	}
}
