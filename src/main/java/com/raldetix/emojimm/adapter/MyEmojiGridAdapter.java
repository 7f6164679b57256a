/*
 * Shows the user's emoji packages as a strip of fixed-width thumbnail cells, one per package, each
 * cell being a UrlImageView loaded from the package host plus icon path. The adapter is also the
 * image load listener of every cell; of its callbacks only the error one acts, by logging the URL.
 * MyEmojiWithAddAdapter builds on it with an extra trailing cell, reusing items, fragment and
 * ITEM_WIDTH.
 */
package com.raldetix.emojimm.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.fragment.MyEmojiFragment;
import com.raldetix.emojimm.download.ImageLoader.LoadCallback;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.util.DisplayUtils;
import com.raldetix.emojimm.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class MyEmojiGridAdapter extends BaseAdapter implements LoadCallback {
    private static final String TAG = MyEmojiPagerAdapter.class.getName();
    /**
     * Cell width of 60dp, converted to pixels once when the class loads.
     */
    public static final int ITEM_WIDTH = DisplayUtils.dpToPx(60);
    protected List<EmojiPackage> items = new ArrayList<EmojiPackage>();
    protected MyEmojiFragment fragment;

    public void setItems(List<EmojiPackage> items) {
        // A null list becomes an empty one, so getCount and getView never see null.
        this.items = (items == null) ? new ArrayList<EmojiPackage>() : items;
    }

    public void setFragment(MyEmojiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean hasStableIds() {
        // Ids stay stable because each id is the package's own id, not its position.
        return true;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = new UrlImageView(parent.getContext());
            // Layout params and background are set only when a cell is created; a reused cell
            // keeps them, and only its tag, listener and URL change.
            v.setLayoutParams(new AbsListView.LayoutParams(ITEM_WIDTH, AbsListView.LayoutParams.MATCH_PARENT));
            v.setBackgroundResource(R.drawable.me_emoji_pkg);
        }

        EmojiPackage pkg = (EmojiPackage)getItem(position);
        UrlImageView iv = (UrlImageView)v;
        iv.setTag(pkg);
        iv.setLoadListener(this);
        iv.setUrl(new StringBuilder(String.valueOf(pkg.serverHost)).append(pkg.iconThumb).toString());
        return v;
    }

    @Override
    public void onStart(LoadCallback callback, String url) {
    }

    @Override
    public void onLoaded(LoadCallback callback, String url, Object param) {
    }

    @Override
    public void onError(LoadCallback callback, String url) {
        Log.e(TAG, "Load image on local error: " + url);
    }
}
