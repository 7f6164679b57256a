/*
 * Shows an enlarged GIF preview floating above a given view, with a triangle pointer beneath it
 * aimed at the view's center. show sizes and positions both children inside the fragment's root
 * using FrameLayout margins, then loads the URL and makes the root visible. hide only makes the
 * root invisible again. show needs this fragment's view created and the target view already laid
 * out.
 */
package com.raldetix.emojimm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.util.DisplayUtils;
import com.raldetix.emojimm.view.UrlGifView;

public class FloatingFragment extends Fragment {
	private ImageView triangleView;
	private UrlGifView gifView;
	private View rootView;
	private static final float SCALE = 1.8f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_floating, container,
				false);
		gifView = (UrlGifView) rootView.findViewById(R.id.floating_view);
		triangleView = (ImageView) rootView.findViewById(R.id.floating_triangle);
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
		gifView = null;
		triangleView = null;
	}
	
	public void show(View v, String url) {
		int viewWidth = v.getWidth();
		int viewHeight = v.getHeight();
		int triangleWidth = triangleView.getLayoutParams().width;
		int triangleHeight = triangleView.getLayoutParams().height;
		// The preview is square, 1.8 times the target's smaller side: a view 100 wide and 75 tall
		// gives 135.
		int size = (int) ((viewHeight < viewWidth) ? (viewHeight * SCALE)
				: (viewWidth * SCALE));
		
		int xy[] = new int[2];
		DisplayUtils.getRelativeLocationInContent(v, rootView, xy);
		
		// 计算gravity
		int viewCenterX = xy[0] + viewWidth / 2;
		int adjust = 0; // x此次的调整
		int contentWidth = rootView.getWidth() - rootView.getPaddingLeft()
				- rootView.getPaddingRight();
		int x = viewCenterX - size / 2;
		int right = x + size;
		
		// Clamping keeps the square inside the content width. With center 700, size 144 and width
		// 720, x is 628 and right is 772, so adjust is -52 and the left margin becomes 576. When
		// size exceeds the width, the left-edge case wins.
		if (x < 0)
			adjust = -x;
		else if (right > contentWidth) {
			adjust = contentWidth - right;
		}
		
		FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) gifView
				.getLayoutParams());
		params.leftMargin = x + adjust;
		// The square ends one pixel below the triangle's top, so the two overlap by a pixel, and
		// the triangle's bottom meets the view's top edge.
		params.topMargin = xy[1] - (triangleHeight + size - 1);
		params.width = size;
		params.height = size;
		
		FrameLayout.LayoutParams trianglePar = ((FrameLayout.LayoutParams) triangleView
				.getLayoutParams());
		trianglePar.leftMargin = xy[0] + viewWidth / 2 - triangleWidth / 2;
		trianglePar.topMargin = xy[1] - triangleHeight;
		
		gifView.setLayoutParams(params);
		triangleView.setLayoutParams(trianglePar);
		
		gifView.setUrl(url);
		rootView.setVisibility(View.VISIBLE);
	}
	
	public void hide() {
		rootView.setVisibility(View.INVISIBLE);
	}
}
