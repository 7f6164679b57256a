/*
 * Starts MainActivity against the test server and checks the first screen: the plaza tab strip
 * fills with the server's four categories, Animals first and Hot last, under the title Plaza.
 */
package com.raldetix.emojimm;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.raldetix.emojimm.view.PlazaStrip;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTest {
	@Test
	public void opensOnThePlazaWithTheServersCategories() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		PlazaStrip strip = activity.findViewById(R.id.plaza_tab);
		waitFor(() -> strip.getChildCount() == 4);
		assertEquals("Animals", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("Hot", ((TextView) strip.getChildAt(3)).getText().toString());
		assertEquals("Plaza", activity.getTitle().toString());
	}
}
