/*
 * Splits one emoji package into pager pages of four emoji each, or a single placeholder page when
 * there is no package or it has no emoji. Each page is inflated fresh, its four image slots are
 * filled from the package's emoji list, and a press handler built with the fragment is attached to
 * it. The adapter listens to its slots' image loads and logs failures. The package and fragment
 * are set from outside; after the package changes, notifyDataSetChanged rebuilds every page
 * because getItemPosition reports none as kept.
 */
package com.raldetix.emojimm.adapter;

import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.touch.ChildPressHandler;
import com.raldetix.emojimm.download.ImageLoader;
import com.raldetix.emojimm.download.ImageLoader.LoadCallback;
import com.raldetix.emojimm.fragment.MyEmojiFragment;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.MyEmojiImageView;

public class MyEmojiPagerAdapter extends PagerAdapter implements LoadCallback {
    private static final String TAG = MyEmojiPagerAdapter.class.getName();
    private final static int EMOJIS_PER_PAGE = 4;
    protected MyEmojiFragment fragment;
    protected EmojiPackage pkg;

    public void setFragment(MyEmojiFragment fragment) {
        this.fragment = fragment;
    }

    public void setEmojiPackage(EmojiPackage pkg) {
        this.pkg = pkg;
    }

    public EmojiPackage getEmojiPackage() {
        return pkg;
    }

    public boolean isEmpty() {
        // A null package and a zero amount both count as empty, and both get the one placeholder
        // page.
        return pkg == null || pkg.amount == 0;
    }

    @Override
    public int getCount() {
        if (isEmpty()) {
            return 1;
        } else {
            // Ceiling division by the page size: an amount of 9 gives (9 + 3) / 4 = 3 pages, the
            // last holding one emoji.
            return (pkg.amount + EMOJIS_PER_PAGE - 1)
                    / EMOJIS_PER_PAGE;
        }
    }

    // Forces every page to be recreated on notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View v = null;
        if (!isEmpty()) {
            LinearLayout page = (LinearLayout) inflater.inflate(
                    R.layout.my_emoji_page, container, false);
            v = page;
            // Relies on the page layout's first four children being the emoji image views, in
            // order.
            for (int i = 0; i < EMOJIS_PER_PAGE; i++) {
                MyEmojiImageView iv = (MyEmojiImageView) page.getChildAt(i);
                // Slots are checked against the emoji list's size, not amount; on the third page
                // of a 9-emoji package only index 8 exists, so the slots for 9 to 11 are hidden.
                if (position * EMOJIS_PER_PAGE + i < pkg.emojis.size()) {
                    Emoji emoji = pkg.emojis.get(position * EMOJIS_PER_PAGE + i);
                    iv.setTag(emoji);
                    iv.setLoadListener(this);
                    iv.setName(emoji.tagInfo);
                    // The slot shows the image at path, and the shared loader is also asked to
                    // prefetch downloadPath on the same host.
                    iv.setUrl(new StringBuilder(String.valueOf(emoji.serverHost)).append(emoji.path).toString());
                    ImageLoader.getInstance().prefetch(new StringBuilder(String.valueOf(emoji.serverHost))
                            .append(emoji.downloadPath).toString());
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setTag(null);
                    // INVISIBLE rather than GONE keeps the empty slot's space, so the emoji on a
                    // short last page stay in their columns.
                    iv.setVisibility(View.INVISIBLE);
                }
            }
            container.addView(v);
            // A new press handler is made for each page and bound to it with the fragment.
            ChildPressHandler handler = new ChildPressHandler(fragment);
            handler.attach(page);
        } else {
            // Placeholder page shown when there is no emoji to page through.
            v = inflater.inflate(R.layout.my_emoji_empty, container, false);
            container.addView(v);
        }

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
