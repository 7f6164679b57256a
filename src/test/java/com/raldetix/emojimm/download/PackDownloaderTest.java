package com.raldetix.emojimm.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldetix.emojimm.AppTest;
import com.raldetix.emojimm.database.EmojiDao;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.util.FileUtils;

import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Builds a package from JSON that points at the test server, downloads it and records whether the
 * listener reported completion or failure. It then checks the package state stored in the database
 * and the image files left on disk. A third test calls ImageLoader.downloadFile against a socket
 * that never answers.
 */
public class PackDownloaderTest extends AppTest {
	/**
	 * Stays null until onComplete or onFailed runs, and the wait in download ends on whichever of
	 * the two comes first.
	 */
	private String outcome;
	private final PackDownloader.PackDownloadListener listener = new PackDownloader.PackDownloadListener() {
		public void onProgress(EmojiPackage pack, float progress) {
		}

		public void onComplete(EmojiPackage pack) {
			outcome = "complete";
		}

		public void onFailed(EmojiPackage pack) {
			outcome = "failed";
		}
	};

	/**
	 * Each emoji name becomes a .png path and a .gif downloadPath under p11/ on the server, and
	 * amount is set to the number of emojis.
	 */
	private PackDownloader download(String... emojis) throws Exception {
		JSONArray list = new JSONArray();
		for (String e : emojis)
			list.put(new JSONObject().put("path", "p11/" + e + ".png").put("downloadPath", "p11/" + e + ".gif"));
		EmojiPackage pack = EmojiPackage.fromJson(new JSONObject().put("id", 11).put("amount", emojis.length)
				.put("serverHost", server.host()).put("iconPath", "p11/icon.png").put("iconThumb", "p11/thumb.png")
				.put("emojiList", list));
		PackDownloader downloader = new PackDownloader(listener, pack);
		downloader.start();
		waitFor(() -> outcome != null);
		// The in-memory package reads 17 after completion and 16 after failure; the tests then
		// check that the stored copy agrees.
		assertEquals(outcome.equals("complete") ? 17 : 16, (int) pack.state);
		return downloader;
	}

	private static boolean stored(String path) {
		// The local file is looked up from the full URL: the server host, then p11/, then the file
		// name.
		return FileUtils.getImageFile(server.host() + "p11/" + path).exists();
	}

	@Test
	public void anImageTheServerLacksEndsInFailedAndState16() throws Exception {
		// The server has no image named "missing", so the package as a whole ends in failure.
		download("e1", "missing");
		assertEquals("failed", outcome);
		assertEquals(16, (int) EmojiDao.getPackage(11).state);
	}

	@Test
	public void allImagesPresentEndInCompleteWithFilesThatDeleteFilesRemoves() throws Exception {
		PackDownloader downloader = download("e1", "e2");
		assertEquals("complete", outcome);
		assertEquals(17, (int) EmojiDao.getPackage(11).state);
		for (String path : new String[] { "icon.png", "thumb.png", "e1.png", "e1.gif", "e2.png", "e2.gif" })
			assertTrue(path, stored(path));
		// Only the .gif downloads are removed; the .png files remain.
		downloader.deleteFiles();
		assertFalse(stored("e1.gif") || stored("e2.gif"));
		assertTrue(stored("e1.png") && stored("e2.png"));
	}

	@Test
	public void aServerThatStallsFailsTheImageInsteadOfHolding() throws Exception {
		// The socket is bound but never accepts or replies, so no response ever arrives. The
		// 30-second limit on get fails the test if downloadFile hangs, and the assertion requires
		// downloadFile to return false on its own.
		try (ServerSocket stalled = new ServerSocket(0)) {
			String url = "http://localhost:" + stalled.getLocalPort() + "/p11/e1.png";
			Future<Boolean> done = Executors.newSingleThreadExecutor().submit(() -> ImageLoader.downloadFile(url));
			assertFalse(done.get(30, TimeUnit.SECONDS));
		}
	}
}
