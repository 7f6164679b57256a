/*
 * Pages through three tutorial images inside the hint dialog. Each page is a plain image view; the
 * last one dismisses the dialog through DialogDismissListener, which reads the dialog field, while
 * each earlier page gets a ClickForwarder built on this adapter.
 */
package com.raldetix.emojimm.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.dialog.WxHintDialog;

public class TutorialPagerAdapter extends PagerAdapter {
    private static final int[] IMAGES = {
            R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3
    };

    /**
     * Package-private so DialogDismissListener, in the same package, can reach the dialog through
     * the adapter.
     */
    WxHintDialog dialog;

    public TutorialPagerAdapter(WxHintDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context ctx = container.getContext();
        ImageView iv = new ImageView(ctx);
        // The page position indexes IMAGES directly, so it runs from 0 to getCount() - 1.
        iv.setImageResource(IMAGES[position]);
        // the last page closes the dialog
        if (position + 1 == IMAGES.length) {
            iv.setOnClickListener(new DialogDismissListener(this));
        } else {
            iv.setOnClickListener(new ClickForwarder(this));
        }
        container.addView(iv);
        return iv;
    }
}
