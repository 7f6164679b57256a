/*
 * Drives the main activity once through Robolectric with native graphics and waits for the plaza
 * strip and the package grid image to be ready. It then prints the window title and every visible
 * non-empty text, found by a depth-first walk of the decor view. Last, it renders that same view
 * into a PNG file.
 */
package com.raldetix.emojimm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetix.emojimm.view.PlazaStrip;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start, not part of the test run: launches the main activity against the API
 * stand-in, prints the texts the plaza shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View screen = activity.getWindow().getDecorView();
		PlazaStrip strip = activity.findViewById(R.id.plaza_tab);
		// The condition needs both the strip's children and a drawable in the grid image, so the
		// screenshot is not taken while either is still empty. The null check keeps getDrawable
		// from being called on an image view that has not been inflated yet.
		waitFor(() -> strip.getChildCount() > 0 && activity.findViewById(R.id.package_grid_image) != null
				&& ((ImageView) activity.findViewById(R.id.package_grid_image)).getDrawable() != null);
		System.out.println("Title: " + activity.getTitle());
		print(screen);

		// The bitmap takes the decor view's laid-out size, so it covers the whole window.
		// ARGB_8888 keeps full colour and alpha, and PNG is lossless, so the quality argument of
		// 100 has no effect on the output.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/start.png");
	}

	private static void print(View view) {
		// A hidden or gone view skips its whole subtree, so texts inside an invisible container
		// are never printed even if they are visible themselves.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
