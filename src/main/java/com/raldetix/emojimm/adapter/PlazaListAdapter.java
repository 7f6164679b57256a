/*
 * Feeds the plaza list: an optional banner row on top, then rows of three package cells, then a
 * footer padding row. Banners go through an owned BannerPagerAdapter that the banner row's pager
 * is bound to, and the fragment is handed to it and to every visible cell as the click listener.
 * Positions are mapped by getItemViewType and getItem, which both skip the banner row when banners
 * exist; getView picks the layout by view type and reuses convertView of that type.
 */
package com.raldetix.emojimm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.fragment.PlazaFragment;
import com.raldetix.emojimm.model.Banner;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.view.BottomPaddingView;
import com.raldetix.emojimm.view.PackageGrid;
import com.raldetix.emojimm.viewgroup.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

public class PlazaListAdapter extends BaseAdapter {
    private final static int COLUMNS = 3;
    private final static int TYPE_BANNER = 0;
    private final static int TYPE_ROW = 1;
    private final static int TYPE_FOOTER = 2;
    /**
     * Must match the three types above, so the list keeps a separate pool of reusable views for
     * each.
     */
    private final static int VIEW_TYPE_COUNT = 3;

    private BannerPagerAdapter bannerAdapter = new BannerPagerAdapter();
    private List<Banner> banners = new ArrayList<Banner>();
    private List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
    private PlazaFragment fragment;

    public void setFragment(PlazaFragment fragment) {
        this.fragment = fragment;
        // Passed on so banner pages also report clicks to the fragment.
        bannerAdapter.setFragment(fragment);
    }

    public void setBanners(List<Banner> banners) {
        if (banners == null) {
            banners = new ArrayList<Banner>();
        }
        this.banners = banners;
        bannerAdapter.setBanners(banners);
        // The banner pager is notified here so its pages follow the new list.
        bannerAdapter.notifyDataSetChanged();
    }

    public void setPackages(List<EmojiPackage> packages) {
        this.packages = (packages == null) ? new ArrayList<EmojiPackage>() : packages;
    }

    @Override
    public int getCount() {
        // With banners and 7 packages: 1 + (7 + 2) / 3 = 4, and the footer makes 5. The footer is
        // added only when some other row exists, so with no banners and no packages the count
        // stays 0.
        int ret = (banners.isEmpty() ? 0 : 1) +
                (packages.size() + COLUMNS - 1) / COLUMNS;
        // one extra row for the footer
        return (ret > 0) ? ret + 1 : ret;
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;
        int index = position;
        if (!banners.isEmpty()) {
            // Position 0 is the banner row, which has no item; later positions shift down by one.
            if (index == 0) {
                return null;
            } else {
                --index;
            }
        }
        if (!packages.isEmpty()) {
            int start = index * COLUMNS;
            int end = start + COLUMNS;
            if (end > packages.size()) {
                end = packages.size();
            }
            // The last row may be short: with 7 packages, row index 2 gives start 6 and end
            // clamped to 7, a one-element sublist. The sublist is a view over the package list,
            // not a copy.
            ret = packages.subList(start, end);
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (getItemViewType(position) == TYPE_BANNER) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(
                        R.layout.plaza_list_group, parent, false);
            }
            BannerViewPager pager = (BannerViewPager)v;
            pager.setAdapter(bannerAdapter);
            // Auto-scroll is resumed each time the banner row is bound.
            pager.resumeAutoScroll();
            return v;
        } else if (getItemViewType(position) == TYPE_ROW) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.plaza_list_child, parent, false);
            }
            List<EmojiPackage> pkgs = (List<EmojiPackage>)getItem(position);
            for (int i = 0; i < COLUMNS; i++) {
                PackageGrid g = (PackageGrid)((LinearLayout)v).getChildAt(i);
                // Cells past the end of a short row are hidden and lose tag and listener, so a
                // reused row keeps nothing of an earlier package.
                if (i < pkgs.size()) {
                    g.setTag(pkgs.get(i));
                    g.setUrl(new StringBuilder(String.valueOf(pkgs.get(i).serverHost))
                            .append(pkgs.get(i).iconThumb).toString());
                    g.setName(pkgs.get(i).name);
                    // Only a hot value of exactly 1 marks the package as hot.
                    g.setHot(pkgs.get(i).hot == 1);
                    g.setVisibility(View.VISIBLE);
                    g.setOnClickListener(fragment);
                } else {
                    g.setTag(null);
                    g.setVisibility(View.INVISIBLE);
                    g.setOnClickListener(null);
                }
            }
            return v;
        } else if (getItemViewType(position) == TYPE_FOOTER) {
            View v = convertView;
            if (v == null) {
                v = new BottomPaddingView(parent.getContext());
            }
            return v;
        } else { //Shall never hit here
            return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The banner check comes first, so with banners but no packages position 0 is the banner
        // and position 1 the footer.
        if (position == 0 && !banners.isEmpty()) {
            return TYPE_BANNER;
        } else if (position == getCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ROW;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
