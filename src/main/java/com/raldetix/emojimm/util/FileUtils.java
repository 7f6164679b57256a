package com.raldetix.emojimm.util;

import android.content.Context;

import com.raldetix.emojimm.EmojiApp;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {
	private static final int BUFFER_SIZE = 1024 * 8;

	/**
	 * Reads the stream to its end as UTF-8; null when reading fails. The stream is left open.
	 */
	public static String readToString(InputStream is) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(is, bos);
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static FileInputStream openInputStream(File file) throws IOException {
		return new FileInputStream(file);
	}

	public static FileOutputStream openOutputStream(File file) throws IOException {
		return new FileOutputStream(file);
	}

	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = is.read(buffer)) != -1) {
			os.write(buffer, 0, n);
		}
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	/**
	 * The local file of an image URL: its MD5 name in the images folder of the app's external
	 * storage when mounted, else of its internal storage.
	 */
	public static File getImageFile(String url) {
		Context context = EmojiApp.getInstance();
		File root = EmojiApp.isExternalStorageMounted() ? context.getExternalFilesDir(null) : context.getFilesDir();
		File dir = new File(root, "images");
		dir.mkdirs();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(dir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static File createTempSibling(File file) {
		return new File(file.getParentFile(), file.getName() + ".tmp");
	}
}
