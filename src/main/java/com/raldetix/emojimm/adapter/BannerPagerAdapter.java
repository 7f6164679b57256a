/*
 * Supplies the pages of a swiping banner, one image view per banner, with its picture loaded from
 * the banner's host followed by its preview path. Each page carries its banner as its tag and
 * sends clicks to the plaza fragment, so the click handler can read the tag to tell which banner
 * was hit. The fragment should be set before pages are built, because each page takes the listener
 * when it is created.
 */
package com.raldetix.emojimm.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldetix.emojimm.fragment.PlazaFragment;
import com.raldetix.emojimm.model.Banner;
import com.raldetix.emojimm.view.UrlImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<Banner> banners = new ArrayList<Banner>();
    private PlazaFragment fragment;

    public void setFragment(PlazaFragment fragment) {
        this.fragment = fragment;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Each page is itself the key returned by instantiateItem, so pages are matched by
        // identity.
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context ctx = container.getContext();
        UrlImageView iv = new UrlImageView(ctx);
        Banner banner = banners.get(position);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setTag(banner);
        iv.setLayoutParams(new ViewPager.LayoutParams());
        // The URL is the host text followed directly by the preview path, with no separator added.
        iv.setUrl(new StringBuilder(String.valueOf(banner.serverHost)).append(banner.previewUrl).toString());
        iv.setOnClickListener(fragment);
        container.addView(iv);
        return iv;
    }
}
