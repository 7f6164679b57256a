/*
 * Lays out one emoji package as pages of a two-row, four-column grid, eight emoji per page, with
 * the same placeholder page, load logging and prefetch as the four-per-page parent. The page
 * layout holds one LinearLayout per row, each with four image views, and the press handler is
 * attached through its interceptable variant.
 */
package com.raldetix.emojimm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.touch.ChildPressHandler;
import com.raldetix.emojimm.download.ImageLoader;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.view.MyEmojiImageView;

public class MyEmojiWxPagerAdapter extends MyEmojiPagerAdapter {
    private final static int ROWS = 2;
    private final static int COLUMNS = 4;
    private final static int PAGE_SIZE = ROWS * COLUMNS;

    @Override
    public int getCount() {
        if (isEmpty()) {
            return 1;
        } else {
            // Ceiling division by eight: 10 emoji give (10 + 7) / 8 = 2 pages.
            return (pkg.amount + PAGE_SIZE - 1) / PAGE_SIZE;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View v = null;
        if (!isEmpty()) {
            LinearLayout page = (LinearLayout) inflater.inflate(
                    R.layout.my_emoji_page_wx, container, false);
            v = page;
            for (int row = 0; row < ROWS; row++) {
                LinearLayout childRow = (LinearLayout)page.getChildAt(row);
                for (int col = 0; col < COLUMNS; col++) {
                    MyEmojiImageView iv = (MyEmojiImageView) childRow.getChildAt(col);
                    // The index runs row by row: page 1, row 0, column 1 gives 8 + 0 + 1 = 9.
                    int pos = position * PAGE_SIZE + (row * COLUMNS + col);
                    // Checked against the emoji list, so slots past its end on the last page are
                    // hidden but keep their space.
                    if (pos < pkg.emojis.size()) {
                        Emoji emoji = pkg.emojis.get(pos);
                        iv.setTag(emoji);
                        iv.setLoadListener(this);
                        iv.setUrl(new StringBuilder(String.valueOf(emoji.serverHost)).append(emoji.path).toString());
                        ImageLoader.getInstance().prefetch(new StringBuilder(String.valueOf(emoji.serverHost))
                                .append(emoji.downloadPath).toString());
                        iv.setName(emoji.tagInfo);
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setTag(null);
                        iv.setVisibility(View.INVISIBLE);
                    }
                }
            }
            container.addView(v);
            ChildPressHandler handler = new ChildPressHandler(fragment);
            // Unlike the parent, which calls attach, this page uses attachInterceptable with the
            // flag set to true.
            handler.attachInterceptable(page, true);
        } else {
            v = inflater.inflate(R.layout.my_emoji_empty, container, false);
            container.addView(v);
        }

        return v;
    }
}
