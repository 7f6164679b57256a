package com.raldetix.emojimm.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.raldetix.emojimm.AppTest;
import com.raldetix.emojimm.model.Banner;
import com.raldetix.emojimm.model.EmojiPackage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Checks three adapters fed with hand-built packages: how the plaza list turns packages into
 * banner, package and footer rows, how the two emoji pagers count pages from a package's amount,
 * and how the pack grid adds a trailing add cell.
 */
public class AdaptersTest extends AppTest {
	/**
	 * Builds count packages whose ids run from 1 to count, so each id is one more than its list
	 * index; no other field is set.
	 */
	private static List<EmojiPackage> packs(int count) {
		List<EmojiPackage> packs = new ArrayList<EmojiPackage>();
		for (int i = 1; i <= count; i++) {
			EmojiPackage p = new EmojiPackage();
			p.id = i;
			packs.add(p);
		}
		return packs;
	}

	@Test
	public void plazaListHasABannerRowRowsOfThreeAndAFooter() {
		PlazaListAdapter adapter = new PlazaListAdapter();
		assertEquals(0, adapter.getCount());
		List<EmojiPackage> packs = packs(7);
		adapter.setPackages(packs);
		// Seven packages make three rows of at most three (3, 3 and 1) plus a footer, giving 4.
		// Setting one banner adds a banner row at position 0, giving 5.
		assertEquals(4, adapter.getCount());
		adapter.setBanners(Arrays.asList(new Banner()));
		assertEquals(5, adapter.getCount());
		assertNull(adapter.getItem(0));
		// With the banner row at 0, row 1 holds packages 0-2, row 2 holds 3-5 and row 3 holds only
		// the leftover package 6. The banner row has a null item.
		assertEquals(packs.subList(3, 6), adapter.getItem(2));
		assertEquals(packs.subList(6, 7), adapter.getItem(3));
		assertEquals(Arrays.asList(0, 1, 1, 1, 2), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
				adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)));
	}

	@Test
	public void emojiPagersHoldFourOrEightPerPageAndOnePlaceholderWhenEmpty() {
		MyEmojiPagerAdapter pager = new MyEmojiPagerAdapter();
		MyEmojiWxPagerAdapter wxPager = new MyEmojiWxPagerAdapter();
		assertEquals(1, pager.getCount());
		assertEquals(1, wxPager.getCount());
		EmojiPackage pack = new EmojiPackage();
		pager.setEmojiPackage(pack);
		wxPager.setEmojiPackage(pack);
		// The amount is changed after setEmojiPackage, so each getCount reads the shared package
		// anew rather than a value copied when it was set.
		pack.amount = 0;
		assertEquals(1, pager.getCount());
		assertEquals(1, wxPager.getCount());
		// Amount 8 gives 2 pages at four per page and 1 at eight per page; amount 9 rounds up to 3
		// and 2. Amount 0 and having no package both still give one page.
		pack.amount = 8;
		assertEquals(2, pager.getCount());
		assertEquals(1, wxPager.getCount());
		pack.amount = 9;
		assertEquals(3, pager.getCount());
		assertEquals(2, wxPager.getCount());
	}

	@Test
	public void packGridEndsWithAnAddCellWithoutAnItem() {
		MyEmojiWithAddAdapter adapter = new MyEmojiWithAddAdapter();
		List<EmojiPackage> packs = packs(2);
		adapter.setItems(packs);
		assertEquals(2, adapter.getCount());
		// The add cell is one position past the items. Its item is null and its id is 0, while
		// real cells report the package's own id, such as 2 at index 1.
		adapter.setShowAddButton(true);
		assertEquals(3, adapter.getCount());
		assertSame(packs.get(1), adapter.getItem(1));
		assertEquals(2, adapter.getItemId(1));
		assertNull(adapter.getItem(2));
		assertEquals(0, adapter.getItemId(2));
	}
}
