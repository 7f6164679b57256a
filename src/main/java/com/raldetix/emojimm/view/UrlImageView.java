/*
 * An image view that fills itself from a URL through the shared ImageLoader and acts as its own
 * load callback. Only Bitmap results are displayed, and start, load and error events are passed on
 * to an optional listener.
 */
package com.raldetix.emojimm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldetix.emojimm.download.ImageLoader;
import com.raldetix.emojimm.download.ImageLoader.LoadCallback;

public class UrlImageView extends ImageView implements LoadCallback{
    private String url;
    private LoadCallback loadListener;
    
    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UrlImageView(Context context) {
        super(context);
    }
    
    public void setLoadListener(LoadCallback listener) {
        loadListener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
        // The URL is stored first so getUrl reflects the latest request; the view hands itself to
        // the loader as the callback.
        ImageLoader.getInstance().load(this, url);
    }
    
    
    public String getUrl() {
        return url;
    }

    @Override
    public void onLoaded(LoadCallback callback, String url, Object data) {        
        // Data of any type other than Bitmap, an animated drawable included, is not displayed but
        // is still forwarded.
        if (data!=null) {
            if (data instanceof Bitmap) {
                setImageBitmap((Bitmap)data);
            } 
        }
        if (loadListener!=null) {
            // The listener itself is passed as the first argument, not the callback received here. The
            // same holds for onStart and onError.
            loadListener.onLoaded(loadListener, url, data);
        }
    }

    @Override
    public void onStart(LoadCallback callback, String url) {
        // Blanks the previous picture as soon as a new load begins.
        setImageBitmap(null);
        if (loadListener!=null) {
            loadListener.onStart(loadListener, url);
        }
    }

    @Override
    public void onError(LoadCallback callback, String url) {
        if (loadListener!=null) {
            loadListener.onError(loadListener, url);
        }
    }
}
