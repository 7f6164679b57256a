/*
 * Gets images by URL from three layers in turn: a weakly keyed memory map, a file from
 * FileUtils.getImageFile, and an HTTP download into a temporary sibling file that is renamed into
 * place. The work runs as AsyncTasks in taskQueue. load adds tasks at the front and download at
 * the back. runPending starts queued tasks while fewer than MAX_CONCURRENT are active. callbacks
 * keeps the last URL each callback asked for, so LoadTask only reports results that are still
 * wanted.
 */
package com.raldetix.emojimm.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.raldetix.emojimm.util.AnimatedDrawable;
import com.raldetix.emojimm.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Only the memory cache is synchronized, since load tasks read it in the background. Use the rest
 * from the main thread, where AsyncTask's onPreExecute and onPostExecute also run.
 */
public class ImageLoader {
	/**
	 * Each method receives the callback itself first. The object passed to onLoaded is a Bitmap or
	 * an AnimatedDrawable from load, and null from download.
	 */
	public static interface LoadCallback {
		public void onStart(LoadCallback cb, String url);
		public void onLoaded(LoadCallback cb, String url, Object bitmap);
		public void onError(LoadCallback cb, String url);
	};
	
	protected static final int MAX_CONCURRENT = 10;
	
	protected static final int CONNECT_TIMEOUT_MS = 1000 * 10; // 10s
	protected static final int READ_TIMEOUT_MS = 1000 * 10; // 10s
	protected static final int BUFFER_SIZE = 1024 * 32; // 32KB
	
	/**
	 * getInstance creates this on its first call. PackDownloader builds its own separate instance
	 * through the protected constructor.
	 */
	private static ImageLoader instance;
	/**
	 * Changed only in onPreExecute and onPostExecute, which both run on the main thread.
	 */
	protected int activeCount = 0;
	/**
	 * Keys are weak, so a callback that is garbage collected drops out without being unregistered.
	 */
	protected final WeakHashMap<LoadCallback, String> callbacks = new WeakHashMap<LoadCallback, String>();
	/**
	 * The keys are weak, so an entry only lasts while its URL string is strongly referenced
	 * elsewhere. The map is synchronized because doInBackground reads it off the main thread.
	 */
	protected final Map<String, Object> memoryCache = Collections.synchronizedMap(new WeakHashMap<String, Object>());
	protected final LinkedList<AsyncTask<Void, Void, Void>> taskQueue = new LinkedList<AsyncTask<Void, Void, Void>>();
	
	protected ImageLoader() {
	}
	
	public static ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Matches on a case-sensitive suffix, so a URL ending in a query string matches none of these.
	 */
	public static boolean isImageFile(String url) {
		return url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".bmp");
	}

	public static boolean isGifFile(String url) {
		return url.endsWith(".gif");
	}
	
	public static Object decodeFile(String url) {
		// Only a .gif suffix selects the GIF decoder. Every other URL, for example one ending in
		// .webp, goes to decodeBitmap.
		return isImageFile(url) ? decodeBitmap(url) : isGifFile(url) ? decodeGif(url) : decodeBitmap(url);
	}

	public static Bitmap decodeBitmap(String url) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[BUFFER_SIZE];
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and it has no alpha
		// channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		FileInputStream fis = null;
		try {
			fis = FileUtils.openInputStream(FileUtils.getImageFile(url));
			// An IOException turns into null, and BitmapFactory also returns null for data it
			// cannot decode.
			return BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
		} catch (IOException e) {
			return null;
		} finally {
			FileUtils.closeQuietly(fis);
		}
	}

	public static AnimatedDrawable decodeGif(String url) {
		try {
			return new AnimatedDrawable(FileUtils.getImageFile(url));
		} catch (IOException e) {
			return null;
		}
	}

	protected void cacheObject(String url, Object object) {
		memoryCache.put(url, object);
	}

	protected Object getCached(String url) {
		Object val = memoryCache.get(url);
		// A miss in memory decodes from disk, which means file I/O on whatever thread calls it.
		// The decoded result is not put into memoryCache here.
		return val == null ? decodeFile(url) : val;
	}
	
	protected boolean isCached(String url) {
		// Reports true as soon as the image is in memory or on disk. No decoding is attempted.
		return memoryCache.containsKey(url) ? true : FileUtils.getImageFile(url).exists();
	}

	public static boolean downloadFile(String url) {
		final File file = FileUtils.getImageFile(url);
		// The download goes into this sibling file, so a partly written file never sits at the
		// target path.
		final File tempFile = FileUtils.createTempSibling(file);
		
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		boolean completed = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Because gzip is requested explicitly, the response may arrive compressed, and the
			// code checks the encoding to unwrap it.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.connect();
			is = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
				// 当是gzip 就用GZIPInputStream 来包裹一下
				is = new GZIPInputStream(is);
			}
			fos = FileUtils.openOutputStream(tempFile);
			FileUtils.copy(is, fos);
			// Set only after the copy has finished, so the target is replaced only by a complete
			// body.
			completed = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
        	try {
				if(is != null)
					is.close();
				if(fos != null)
					fos.close();
				if(conn != null)
					conn.disconnect();
				
				// This delete runs whatever the outcome, so a failed download also removes any
				// file already at the target path.
				if(file != null)
					file.delete();
				// only a complete download replaces the target file
				if(completed && tempFile != null && file != null)
					tempFile.renameTo(file);
			} catch(Exception e) {
				if(file != null)
					file.delete();
				// A return inside finally replaces the result from the try block.
				return false;
			} finally {
				// After a successful rename the temp file no longer exists. Otherwise this removes
				// the leftover file.
				if(tempFile != null)
					tempFile.delete();
			}
		}
	}

	public void load(LoadCallback callback, String url) {
		if(callback == null || url == null)
			return;
		// A new URL replaces the older one for this callback, so a task still running for the old
		// URL will not report.
		callbacks.put(callback, url);
		
		Object fetch = getCached(url);
		if (fetch != null) {
			// A hit in memory or on disk is delivered at once, before load returns.
			callback.onLoaded(callback, url, fetch);
		} else {
			LoadTask lt = new LoadTask(callback, url);
			// Putting the task at the front means the most recent request starts before older
			// queued tasks.
			this.submitFirst(lt);
			callback.onStart(callback, url);
		}
	}

	public void prefetch(String url) {
		// With no callback, the result is only stored on disk.
		download(null, url);
	}
	
	public void removeFromMemory(String url) {
		memoryCache.remove(url);
	}
	
	public void unregister(LoadCallback cb) {
		callbacks.remove(cb);
	}
	
	public void cancelAll() {
		// Tasks already running still finish. LoadTask then finds no registration and stays
		// silent, but DownloadTask still reports.
		taskQueue.clear();
		callbacks.clear();
	}
	
	private void runPending() {
    	// execute runs onPreExecute at once on this thread, so activeCount rises inside the loop.
    	// With 8 active and 5 queued, two tasks start.
    	while(activeCount < MAX_CONCURRENT && !taskQueue.isEmpty())
    		taskQueue.poll().execute();
	}
	
	private void submitFirst(AsyncTask<Void, Void, Void> at) {
    	taskQueue.add(0, at);
    	this.runPending();
	}
	
	private void submitLast(AsyncTask<Void, Void, Void> at) {
    	taskQueue.add(at);
    	this.runPending();
	}
	
	public void download(LoadCallback callback, String url) {
		if(url == null)
			return;
		if(this.isCached(url)) {
			// Already cached, so the callback gets onLoaded with a null object before this method
			// returns.
			if(callback != null)
				callback.onLoaded(callback, url, null);
			return;
		}
		DownloadTask dt = new DownloadTask(callback, url);
		this.submitLast(dt);
		if(callback != null)
			callback.onStart(callback, url);
	}
	
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		private Object result;
		private final LoadCallback callback;
		private final String url;

		public LoadTask(LoadCallback callback, String url) {
			this.callback = callback;
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
        	activeCount++;
		}
		
		@Override
		protected Void doInBackground(Void... unused) {
			// This may read memoryCache from a background thread, which is why the map is
			// synchronized.
			result = getCached(url);
			if (result == null) {
				// The boolean result is ignored. A null from decodeFile is what marks the failure.
				downloadFile(url);
				result = decodeFile(url);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
        	activeCount--;
        	// The slot is freed and the queue advanced before any callback runs.
        	runPending();
			if(callback != null) {
				String u = callbacks.get(callback);
				// A result is dropped if the callback has since asked for another URL or been
				// unregistered. For example, with requests for A then B, A's result is neither
				// cached nor delivered.
				if(u != null && TextUtils.equals(u, url)) {
					if(result != null) {
						cacheObject(url, result);
						callback.onLoaded(callback, url, result);
					} else {
						callback.onError(callback, url);
					}
				}
			}
		}

	}
	
	private class DownloadTask extends AsyncTask<Void, Void, Void> {
		private boolean succ;
		private final LoadCallback callback;
		private final String url;

		public DownloadTask(LoadCallback callback, String url) {
			this.callback = callback;
			this.url = url;
		}
		
		@Override
		protected void onPreExecute() {
        	activeCount++;
		}
		
		@Override
		protected Void doInBackground(Void... unused) {
			// The cache is checked again because another task may have fetched the file while this
			// one was queued.
			succ = isCached(url) || downloadFile(url);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
        	activeCount--;
        	runPending();
			if(callback != null) {
				if(succ) {
					// Reported whatever the callbacks map holds, with no image object.
					callback.onLoaded(callback, url, null);
				} else {
					callback.onError(callback, url);
				}
			}
		}

	}

}
