/*
 * A blank view sized through AbsListView layout params, its height fixed at construction to the
 * screen width times the drawer's height ratio.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.raldetix.emojimm.util.DisplayUtils;

public class BottomPaddingView extends View {

    public BottomPaddingView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (DisplayUtils.screenWidth * MyEmojiDrawerLayout.HEIGHT_RATIO)));
    }

}
