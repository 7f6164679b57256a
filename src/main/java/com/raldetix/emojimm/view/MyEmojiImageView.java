/*
 * A compound view pairing an image loaded from a URL with a name label. Both children are looked
 * up once after inflation. Each setter does nothing, and getUrl returns null, when its child is
 * missing.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldetix.emojimm.R;
import com.raldetix.emojimm.download.ImageLoader.LoadCallback;

public class MyEmojiImageView extends LinearLayout{
    private UrlImageView image;
    private TextView nameText;

    
    public MyEmojiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyEmojiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children are found only here, so calls made before inflation finishes are dropped rather
        // than stored.
        image = (UrlImageView)findViewById(R.id.my_emoji_image_image);
        nameText = (TextView)findViewById(R.id.my_emoji_image_name);
    }

    public String getUrl() {        
        return image!=null ? image.getUrl() : null;
    }
    
    public void setUrl(String url) {
        if (image!=null) {
            image.setUrl(url);
        }        
    }
    
    public void setLoadListener(LoadCallback listener) {
        if (image!=null) {
            image.setLoadListener(listener);
        }
    }
    
    public void setName(String name) {
        if (nameText!=null) {
            nameText.setText(name);
        }
    }
}
