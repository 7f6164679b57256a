/*
 * A frame layout that shows every touch event reaching it to an optional listener before normal
 * dispatch to its children. The listener returns nothing, so it can observe touches but cannot
 * stop or change their delivery.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchFrameLayout extends FrameLayout {

    public interface OnDispatchTouchEventListener {
        public void onTouchDispatched(MotionEvent event);
    }
    
    public TouchFrameLayout(Context context) {
        super(context);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private OnDispatchTouchEventListener dispatchListener;
    
    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener l) {
        dispatchListener = l;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchListener!=null) {
            dispatchListener.onTouchDispatched(ev);
        }
        // The result comes from normal dispatch alone, so the listener sees events even when no
        // child handles them.
        return super.dispatchTouchEvent(ev);
    }

}
