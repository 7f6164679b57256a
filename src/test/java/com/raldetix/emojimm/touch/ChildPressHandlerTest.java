package com.raldetix.emojimm.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldetix.emojimm.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Feeds hand-made touch events to ChildPressHandler over a laid-out two-row grid and records each
 * callback as a string. Each test then compares the exact sequence of press, release and tap
 * calls.
 */
public class ChildPressHandlerTest extends AppTest {
	/**
	 * Filled by the three callbacks in call order; "[]" means no callback ran.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final ChildPressHandler handler = new ChildPressHandler(new ChildPressHandler.PressCallback() {
		public void onPress(View view) {
			calls.add("press " + view.getTag());
		}

		public void onRelease() {
			calls.add("release");
		}

		public void onTap(View view) {
			calls.add("tap " + view.getTag());
		}
	});
	private LinearLayout grid;

	/** Two 200x100 rows, each with one 100x100 cell on its left: "a" above "b". */
	@Before
	public void layOut() {
		// The grid lives in a real activity but is measured and laid out by hand at 200x200, so
		// bounds are fixed before any touch. Row 0 spans y 0-100 and row 1 spans y 100-200, and
		// each cell covers x 0-100 of its row.
		Activity activity = Robolectric.setupActivity(Activity.class);
		grid = new LinearLayout(activity);
		grid.setOrientation(LinearLayout.VERTICAL);
		for (String tag : new String[] { "a", "b" }) {
			LinearLayout row = new LinearLayout(activity);
			View cell = new View(activity);
			cell.setTag(tag);
			row.addView(cell, new LinearLayout.LayoutParams(100, 100));
			grid.addView(row, new LinearLayout.LayoutParams(200, 100));
		}
		activity.setContentView(grid, new ViewGroup.LayoutParams(200, 200));
		grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 200, 200);
	}

	private View cell(int row) {
		return ((ViewGroup) grid.getChildAt(row)).getChildAt(0);
	}

	private boolean touch(int action, int x, int y) {
		// Each event has time 0 and no meta state, and the handler always receives grid as the
		// touched view.
		return handler.onTouch(grid, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void longPressOverAGrandchildPressesItAndItsUpReleasesItConsumed() {
		handler.attachInterceptable(grid, true);
		// The point (50,150) lies in row 1's cell "b", a grandchild of grid, so the long click
		// presses b.
		touch(MotionEvent.ACTION_DOWN, 50, 150);
		assertTrue(grid.performLongClick());
		assertTrue(cell(1).isPressed());
		// After the long press, the up event is consumed and releases the pressed cell.
		assertTrue(touch(MotionEvent.ACTION_UP, 50, 150));
		assertFalse(cell(1).isPressed());
		assertEquals("[press b, release]", calls.toString());
	}

	@Test
	public void clickOverAChildIsATap() {
		// The handler is attached to row 0 itself, so (50,50) is over its child cell "a". The up
		// event is not consumed, and the tap comes from the row's click.
		handler.attach((ViewGroup) grid.getChildAt(0));
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		assertFalse(touch(MotionEvent.ACTION_UP, 50, 50));
		grid.getChildAt(0).performClick();
		assertEquals("[tap a]", calls.toString());
	}

	@Test
	public void touchWithNoVisibleChildUnderItReportsNothing() {
		handler.attachInterceptable(grid, true);
		cell(1).setVisibility(View.INVISIBLE);
		// (150,50) is in row 0 but to the right of its cell, and (50,150) falls on the invisible
		// cell b, so neither point has a visible child. A down over "a" at (50,50) comes first
		// each time, and the second down must replace it: "a" is not pressed, the long click is
		// not consumed and the click makes no tap.
		for (int[] at : new int[][] { { 150, 50 }, { 50, 150 } }) {
			touch(MotionEvent.ACTION_DOWN, 50, 50);
			touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
			assertFalse(cell(0).isPressed());
			assertFalse(grid.performLongClick());
			grid.performClick();
		}
		assertEquals("[]", calls.toString());
	}
}
