/*
 * Extends the package strip with an optional add cell after the last package. Positions below the
 * package count map to packages as in the parent; the one extra position, present only while
 * showAddButton is set, has no item, id 0, a null tag and the add icon.
 */
package com.raldetix.emojimm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.UrlImageView;

public class MyEmojiWithAddAdapter extends MyEmojiGridAdapter {
    private boolean showAddButton = false;

    public void setShowAddButton(boolean showAdd) {
        showAddButton = showAdd;
    }

    @Override
    public Object getItem(int position) {
        return (position < super.getCount()) ? super.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (position < super.getCount()) ? super.getItemId(position) : 0;
    }

    @Override
    public int getCount() {
        // With 3 packages and the add button shown, positions 0 to 2 are packages and position 3
        // is the add cell.
        return super.getCount() + (showAddButton ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = new UrlImageView(parent.getContext());
            v.setLayoutParams(new AbsListView.LayoutParams(ITEM_WIDTH, AbsListView.LayoutParams.MATCH_PARENT));
        }

        UrlImageView iv = (UrlImageView)v;
        // A recycled cell may have been either kind before, so each branch sets its own scale
        // type, background and tag on every bind, unlike the parent, which sets the background
        // only on creation.
        if (position < super.getCount()) {
            EmojiPackage pkg = (EmojiPackage)getItem(position);
            iv.setTag(pkg);
            iv.setLoadListener(this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setUrl(new StringBuilder(String.valueOf(pkg.serverHost)).append(pkg.iconThumb).toString());
            iv.setBackgroundResource(R.drawable.me_emoji_pkg);
        } else {
            // trailing "add" button
            iv.setTag(null);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The add cell gets a fixed image resource instead of a URL load.
            iv.setImageResource(R.drawable.me_list_add);
            iv.setBackgroundResource(R.drawable.me_emoji_add);
        }
        return v;
    }
}
