/*
 * A tile with an image loaded from a URL, a name and a hot badge, looking up each child by id on
 * every call instead of caching it.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetix.emojimm.R;

public class PackageGrid extends FrameLayout{
    public PackageGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PackageGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setHot(boolean hot) {
        // This setter has no null check, so the inflated layout must contain the badge view.
        ImageView hotImage = (ImageView)findViewById(R.id.package_grid_hot);
        // INVISIBLE rather than GONE keeps the badge's space reserved in the layout.
        hotImage.setVisibility(hot ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setUrl(String url) {
        UrlImageView imageView = (UrlImageView)findViewById(R.id.package_grid_image);
        if (imageView!=null) {
            imageView.setUrl(url);
        }
    }
    
    public void setName(String name) {
        TextView textView = (TextView)findViewById(R.id.package_grid_name);
        if (textView!=null) {
            textView.setText(name);
        }
    }
}
