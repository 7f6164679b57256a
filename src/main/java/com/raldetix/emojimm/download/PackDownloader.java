/*
 * Downloads every file of an EmojiPackage through its own ImageLoader: the icon thumbnail and
 * icon, then each emoji's path and downloadPath. It counts each success or failure callback. Each
 * success updates the listener's progress. checkFinished settles the package once all expected
 * callbacks have arrived, and it records the state through EmojiDao.
 */
package com.raldetix.emojimm.download;

import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.model.Emoji;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.util.FileUtils;

public class PackDownloader implements ImageLoader.LoadCallback {
	public interface PackDownloadListener {
		public void onProgress(EmojiPackage pack, float progress);
		public void onComplete(EmojiPackage pack);
		public void onFailed(EmojiPackage pack);
	}
	
	private EmojiPackage pack;
	private PackDownloadListener listener;
	private int totalCount;
	private int doneCount;
	private int failedCount;
	
	private ImageLoader loader;

	public PackDownloader(PackDownloadListener listener, EmojiPackage pack) {
		this.listener = listener;
		this.pack = pack;
		// A private loader keeps this download's queue apart from the shared instance.
		this.loader = new ImageLoader();
		// Two files per emoji plus the two icons; for example, amount 5 gives 12. If emojis holds
		// fewer entries than amount, the counts never reach this total and no outcome is reported.
		totalCount = pack.amount.intValue() * 2 + 2;
		doneCount = 0;
		failedCount = 0;
	}
	
	public void start() {
		if(pack.state.intValue() == EmojiPackage.STATE_DOWNLOADED)
			return;
		// The counters are reset, so start can be called again after a failure.
		doneCount = 0;
		failedCount = 0;
		
		EmojiDao.updatePackageState(pack.id.intValue(), EmojiPackage.STATE_DOWNLOADING);
		pack.state = EmojiPackage.STATE_DOWNLOADING;
		if(listener != null)
			listener.onProgress(pack, 0);
		
		// Files already on disk report onLoaded during download itself, so checkFinished can
		// complete the package before start returns.
		loader.download(this, pack.serverHost + pack.iconThumb);
		loader.download(this, pack.serverHost + pack.iconPath);
		for (Emoji emoji : pack.emojis) {
			loader.download(this, emoji.serverHost + emoji.path);
			loader.download(this, emoji.serverHost + emoji.downloadPath);
		}
	}
	
	public void checkFinished() {
		// Without a listener no outcome is recorded, and the database state stays STATE_DOWNLOADING.
		if(doneCount + failedCount == totalCount && listener != null) {
			if(doneCount == totalCount) {
				EmojiDao.updatePackageState(pack.id.intValue(), EmojiPackage.STATE_DOWNLOADED);
				pack.state = EmojiPackage.STATE_DOWNLOADED;
				listener.onComplete(pack);
			} else {
				// After a failure both the database and pack.state stay STATE_DOWNLOADING, so
				// start will try again.
				EmojiDao.updatePackageState(pack.id.intValue(), EmojiPackage.STATE_DOWNLOADING);
				listener.onFailed(pack);
			}
		}
	}
	
	public void deleteFiles() {
		// Only the downloadPath files are removed from memory and disk. The icons, the path files
		// and the package state are left as they are.
		for (Emoji emoji : pack.emojis) {
			loader.removeFromMemory(emoji.serverHost + emoji.downloadPath);
			FileUtils.getImageFile(emoji.serverHost + emoji.downloadPath).delete();
		}
	}

	@Override
	public void onStart(ImageLoader.LoadCallback cb, String url) {
	}

	@Override
	public void onLoaded(ImageLoader.LoadCallback cb, String url, Object bitmap) {
		// Progress counts successes only; for example, 6 of 12 done gives 0.5. Failures do not
		// advance it.
		doneCount++;
		if(listener != null)
			listener.onProgress(pack, (float)doneCount / totalCount);
		checkFinished();
	}

	@Override
	public void onError(ImageLoader.LoadCallback cb, String url) {
		failedCount++;
		checkFinished();
	}

}
