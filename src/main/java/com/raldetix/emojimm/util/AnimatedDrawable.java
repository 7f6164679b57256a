package com.raldetix.emojimm.util;

import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * A drawable that shows a GIF file and plays it once started. It wraps what ImageDecoder makes of
 * the file: an AnimatedImageDrawable, or a still image for a single-frame GIF.
 */
public class AnimatedDrawable extends DrawableWrapper {

	/**
	 * Decodes the whole file now. Throws IOException when the file cannot be read or is not a
	 * decodable GIF.
	 */
	public AnimatedDrawable(File file) throws IOException {
		super(decode(file));
	}

	private static Drawable decode(File file) throws IOException {
		final String[] mimeType = new String[1];
		// The file is read into memory first; a byte buffer source decodes the same way on a
		// device and under Robolectric.
		ImageDecoder.Source source = ImageDecoder.createSource(
				ByteBuffer.wrap(Files.readAllBytes(file.toPath())));
		Drawable drawable = ImageDecoder.decodeDrawable(source,
				new ImageDecoder.OnHeaderDecodedListener() {
					@Override
					public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info,
							ImageDecoder.Source source) {
						mimeType[0] = info.getMimeType();
					}
				});
		if (!"image/gif".equals(mimeType[0])) {
			throw new IOException("Not a GIF: " + file);
		}
		return drawable;
	}

	/**
	 * Starts the animation; a still image just stays shown.
	 */
	public void start() {
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).start();
		}
	}
}
