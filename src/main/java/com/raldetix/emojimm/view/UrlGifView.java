/*
 * An image view that loads its content from a URL through the shared ImageLoader and serves as the
 * load callback itself. Animated drawables are set and started, bitmaps are shown directly, and
 * each start, load and error event is forwarded to an optional listener.
 */
package com.raldetix.emojimm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.raldetix.emojimm.download.ImageLoader;
import com.raldetix.emojimm.download.ImageLoader.LoadCallback;
import com.raldetix.emojimm.util.AnimatedDrawable;

public class UrlGifView extends AnimationImageView implements LoadCallback {
  
  private String url;
  private LoadCallback loadListener;
  
  public UrlGifView(Context context) {
    super(context);
    configureLayer();
  }
  
  public UrlGifView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    configureLayer();
  }
  
  public UrlGifView(Context context, AttributeSet attrs) {
    super(context, attrs);
    configureLayer();
  }
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void configureLayer() {
    // Only API levels above Honeycomb get a software layer; Honeycomb itself keeps the default
    // layer type.
    if (Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }
  
  public void setLoadListener(LoadCallback listener) {
    loadListener = listener;
  }
  
  public void setUrl(String url) {
    this.url = url;
    // The URL is stored before loading so getUrl matches the latest request, and this view is
    // passed as the callback.
    ImageLoader.getInstance().load(this, url);
  }
  
  
  public String getUrl() {
    return url;
  }
  
  @Override
  public void onLoaded(LoadCallback callback, String url, Object data) {
    // Null data or another type leaves the current image unchanged, but the listener is still told
    // of the load.
    if (data!=null) {
      if (data instanceof AnimatedDrawable) {
        setImageDrawable((Drawable)data);
        ((AnimatedDrawable)data).start();
      } else if (data instanceof Bitmap) {
        setImageBitmap((Bitmap)data);
      }
    }
    if (loadListener!=null) {
      // The received callback is forwarded unchanged.
      loadListener.onLoaded(callback, url, data);
    }
  }
  
  @Override
  public void onStart(LoadCallback callback, String url) {
    // Blanks the previous picture when a new load begins, so it is not shown under the new URL.
    setImageBitmap(null);
    if (loadListener!=null) {
      loadListener.onStart(callback, url);
    }
  }
  
  @Override
  public void onError(LoadCallback callback, String url) {
    if (loadListener!=null) {
      loadListener.onError(callback, url);
    }
  }
  
}
