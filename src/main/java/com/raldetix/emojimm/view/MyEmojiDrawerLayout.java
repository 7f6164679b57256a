/*
 * A linear layout that acts as a sliding drawer: when closed it is pushed down so that only the
 * toggle button stays in view. Tapping that button, or calling open, close or toggle, slides it
 * over 500 ms. Layout computes the hidden offset. Toggle moves the view straight to its final
 * place and plays a translate animation from the old place. The animation-end hook clears the busy
 * flag and tells the listener which state was reached.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.raldetix.emojimm.R;

public class MyEmojiDrawerLayout extends LinearLayout implements View.OnClickListener {
    private FrameLayout toggleButton;
    private boolean opened = false;
    private boolean animating = false;
    /**
     * Pixels the drawer is shifted down when closed, set to its height minus the toggle button's
     * height on each changed layout.
     */
    private int hiddenOffset = 0;
    private DrawerListener listener;
    /**
     * Multiplied by the screen width to give the height of the bottom padding views.
     */
    public static final float HEIGHT_RATIO = 0.26875f;

    public interface DrawerListener {
        public void onPanelOpened(View view);
        public void onPanelClosed(View view);
    }

    public MyEmojiDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyEmojiDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyEmojiDrawerListener(DrawerListener l){
        listener = l;
    }

    @Override
    public void onFinishInflate() {
        toggleButton = (FrameLayout)findViewById(R.id.my_emoji_button_toggle);
        toggleButton.setOnClickListener(this);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            hiddenOffset = getHeight() - toggleButton.getHeight();
            // A changed layout resets the position, so a closed drawer stays pushed down: for
            // example, height 300 and a 60-pixel button give an offset of 240.
            offsetTopAndBottom(opened ? 0 : hiddenOffset);
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // Clearing the flag here is what re-enables toggle, open and close; calls made while the
        // animation runs are ignored.
        animating = false;
        if (listener!=null) {
            if (opened) {
                listener.onPanelOpened(MyEmojiDrawerLayout.this);
            } else {
                listener.onPanelClosed(MyEmojiDrawerLayout.this);
            }
        }
    }

    public void close(){
        if(!animating&&opened){
            toggle();
        }
    }

    public void open(){
        if(!animating&&!opened){
            toggle();
        }
    }

    public void toggle() {
        if (!animating) {
            animating = true;
            // The view jumps to its final place at once (down by hiddenOffset when closing, up
            // when opening). The animation then starts at the old place relative to the new one
            // and runs to zero, so the drawer appears to slide.
            offsetTopAndBottom(opened ? hiddenOffset : -hiddenOffset);
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0, Animation.ABSOLUTE,opened ? -hiddenOffset : hiddenOffset,Animation.ABSOLUTE,0);
            translateAnimation.setInterpolator(new LinearInterpolator());
            translateAnimation.setDuration(500);
            translateAnimation.setFillEnabled(false);
            startAnimation(translateAnimation);
            // The state flips as the animation starts, so onAnimationEnd reports the state just
            // reached.
            opened = !opened;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == toggleButton) {
            toggle();
        }
    }
}
