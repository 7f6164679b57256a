/*
 * Sets itself as the touch, click and long-click listener of a container. It hit-tests touches
 * against the container's children, or against their children when intercepting, and keeps one
 * pressed view. ACTION_DOWN selects a view, and a click then reports onTap. After the platform's
 * long click it enters long-press mode, where moves slide the press between views and up or cancel
 * reports onRelease. While in that mode it asks the parent not to intercept touches.
 */
package com.raldetix.emojimm.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tracks which child of a container is under the finger and reports
 * press, tap and release of that child to a callback.
 */
public class ChildPressHandler implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener{
	private View pressedView;
	private ViewGroup container;
	private boolean longPressed = false;
	private boolean interceptChildren = false;
	private PressCallback callback;
	/**
	 * The rectangle is reused, and after a hit it still holds the pressed view's bounds.
	 * ACTION_MOVE tests against it during a long press.
	 */
	private Rect hitRect;
	
	public static interface PressCallback {
		public void onPress(View view);
		public void onRelease();
		public void onTap(View view);
	}
	
	public ChildPressHandler(PressCallback callback){
		this.callback = callback;
		hitRect = new Rect();
	}
	
	public void attach(ViewGroup container) {
		this.attachInterceptable(container, false);
	}
	
	/**
	 * When intercept is true, each direct child must be a ViewGroup, and its children are the
	 * press targets.
	 */
	public void attachInterceptable(ViewGroup container, boolean intercept) {
		this.interceptChildren = intercept;
		this.container = container;
		this.container.setOnLongClickListener(this);
		this.container.setOnTouchListener(this);
		this.container.setOnClickListener(this);
	}
	
	public void detach() {
		if(this.container != null) {
			container.setOnLongClickListener(null);
			container.setOnTouchListener(null);
			container.setOnClickListener(null);
			container = null;
		}
	}

	private void press(View view) {
		// Pressing the view that is already pressed does nothing. Pressing another view releases
		// the first one.
		if(pressedView != view) {
			if(pressedView != null)
				this.release();
			pressedView = view;
			pressedView.setPressed(true);
			pressedView.refreshDrawableState();
		}
	}
	private void release() {
		if(pressedView != null) {
			pressedView.setPressed(false);
			pressedView.refreshDrawableState();
			pressedView = null;
		}
	}

	private void pressAt(MotionEvent event) {
		if(interceptChildren) {
			for(int i=0; i<container.getChildCount(); ++i) {
				// Throws ClassCastException if any direct child is not a ViewGroup.
				ViewGroup v = (ViewGroup)container.getChildAt(i);
				Rect host = new Rect();
				v.getHitRect(host);
				for(int j=0; j<v.getChildCount(); ++j) {
					if(!v.getChildAt(j).isShown())
						continue;
					v.getChildAt(j).getHitRect(hitRect);
					// Converts a bound relative to its row into container coordinates. A row at
					// top 200 with a cell at left 50, top 10 gives left 50, top 210, which matches
					// the event's coordinates.
					hitRect.offset(host.left, host.top);
					if (hitRect.contains((int)event.getX(), (int)event.getY())) {
						this.press(v.getChildAt(j));
						return;
					}
				}
			}
		} else {
			for(int i=0; i<container.getChildCount(); ++i) {
				// Hidden children are skipped so they cannot be pressed.
				if(!container.getChildAt(i).isShown())
					continue;
				container.getChildAt(i).getHitRect(hitRect);
				if (hitRect.contains((int)event.getX(), (int)event.getY())) {
					this.press(container.getChildAt(i));
					return;
				}
			}
		}
		// A touch that hits no visible target releases the current press.
		this.release();
	}
	
	private void requestDisallowIntercept(boolean disallow) {
		if(container.getParent() instanceof ViewGroup)
			((ViewGroup)container.getParent()).requestDisallowInterceptTouchEvent(disallow);
	}

	@Override
	public boolean onLongClick(View v) {
		// When no child is pressed, the long click is left unconsumed.
		boolean consumed = pressedView != null;
		if(pressedView != null) {
			longPressed = true;
			callback.onPress(pressedView);
			this.requestDisallowIntercept(true);
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		// Normal ACTION_UP leaves pressedView set, so the click the container performs afterwards
		// can still see it here.
		if(pressedView != null)
			callback.onTap(pressedView);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.pressAt(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// consume the event so no click follows a long press
				if(longPressed) {
					callback.onRelease();
					this.requestDisallowIntercept(false);
					longPressed = false;
					this.release();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(longPressed) {
					// After sliding off every child, moving onto one presses it and reports
					// onPress again.
					if(pressedView == null) {
						this.pressAt(event);
						if(pressedView != null) {
							callback.onPress(pressedView);
							this.requestDisallowIntercept(true);
						}
					} else if(!hitRect.contains((int)event.getX(), (int)event.getY())){
						this.release();
					} else
						return true;
				}
				break;
		}
		// Returning false lets the container's own touch handling run, and that handling detects
		// the click and the long click.
		return false;
	}

}
