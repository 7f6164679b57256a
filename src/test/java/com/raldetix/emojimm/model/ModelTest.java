package com.raldetix.emojimm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.raldetix.emojimm.AppTest;
import com.raldetix.emojimm.database.EmojiDao;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Round-trips categories, banners and packages from JSON into the database and back. It also
 * checks that a refresh from JSON keeps a package's downloaded state, and that package equality
 * depends on emojis but not on state.
 */
public class ModelTest extends AppTest {
	/**
	 * Compares each JSON key with the column it is stored in: desc goes to description and order
	 * to weight. emojiList maps to an empty name and is skipped, since emojis are checked one by
	 * one. Values are compared as strings, so the number 1 matches "1".
	 */
	private static void assertStored(JSONObject json, ContentValues row) throws Exception {
		Map<String, String> columns = Map.of("desc", "description", "order", "weight", "emojiList", "");
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next(), column = columns.getOrDefault(key, key);
			if (!column.isEmpty())
				assertEquals(key, json.get(key).toString(), row.getAsString(column));
		}
	}

	@Test
	public void jsonComesBackFromTheDatabaseUnchanged() throws Exception {
		EmojiDao.saveCategories(Category.fromJsonArray(new JSONArray("[{id:7,name:'Zoo ü',order:2},{id:3,name:'Yard',order:1}]")));
		// Categories come back sorted by order, Yard (1) before Zoo (2), with the non-ASCII name
		// intact.
		assertEquals(Arrays.asList(new Category(3, "Yard", 1), new Category(7, "Zoo ü", 2)), EmojiDao.getCategories());

		JSONObject banner = new JSONObject("{id:5,cid:3,serverHost:'h/',thumbUrl:'t.png',previewUrl:'p.png',related:'r.html'}");
		// Banner 6 has cid 4, not the category 3 being saved, and it is not stored.
		EmojiDao.saveBanners(Banner.fromJsonArray(new JSONArray().put(banner).put(new JSONObject("{id:6,cid:4}"))), 3);
		assertStored(banner, EmojiDao.getBanner(5).toContentValues());
		assertNull(EmojiDao.getBanner(6));

		JSONObject pkg = new JSONObject("{id:50,cid:3,name:'Ñame',desc:'d',hot:1,amount:2,publishBy:'pub',unlockType:7,"
				+ "likeNum:4,downloadNum:5,order:6,likeFlag:8,downloadFlag:9,serverHost:'h/',iconPath:'i.png',iconThumb:'t.png',"
				+ "shareContent:'share',tagInfo:'tag',emojiList:[{path:'a.png',downloadPath:'a.gif',tagInfo:'x',order:1},"
				+ "{path:'b.png',downloadPath:'b.gif',tagInfo:'y',order:2}]}");
		// fromJson also stores the package; its return value is not needed because the test reads
		// the package back by id.
		EmojiPackage.fromJson(pkg);
		EmojiPackage back = EmojiDao.getPackage(50);
		assertStored(pkg, back.toContentValues());
		assertEquals(2, back.emojis.size());
		for (int i = 0; i < 2; i++) {
			JSONObject j = pkg.getJSONArray("emojiList").getJSONObject(i);
			Emoji e = back.emojis.get(i);
			// Each emoji takes the package id and server host and keeps its own path,
			// downloadPath, tag and order, in list order.
			assertEquals(Arrays.asList(50, "h/", j.get("path"), j.get("downloadPath"), j.get("tagInfo"), j.get("order")),
					Arrays.asList(e.packageId, e.serverHost, e.path, e.downloadPath, e.tagInfo, e.order));
		}
	}

	@Test
	public void downloadedStateSurvivesARefreshFromTheServer() throws Exception {
		JSONArray list = new JSONArray("[{id:60},{id:61}]");
		// Reloading the same list from JSON keeps package 60 at state 17 instead of resetting it
		// to 0, and parsing that one object again also picks up the stored state.
		EmojiPackage.listFromJson(list);
		EmojiDao.updatePackageState(60, 17);
		EmojiPackage.listFromJson(list);
		assertEquals(17, (int) EmojiDao.getPackage(60).state);
		assertEquals(0, (int) EmojiDao.getPackage(61).state);
		assertEquals(17, (int) EmojiPackage.fromJson(list.getJSONObject(0)).state);
	}

	@Test
	public void packagesSortByOrderAndEqualIgnoringStateButNotEmojis() throws Exception {
		List<EmojiPackage> packs = EmojiPackage.listFromJson(
				new JSONArray("[{id:70,order:3},{id:71,order:1,emojiList:[{path:'a'}]},{id:72,order:2}]"));
		// listFromJson sorts by order: 71 (order 1), 72 (order 2), 70 (order 3).
		assertEquals(Arrays.asList(71, 72, 70), Arrays.asList(packs.get(0).id, packs.get(1).id, packs.get(2).id));
		EmojiDao.updatePackageState(71, 17);
		List<EmojiPackage> downloaded = EmojiDao.getPackagesByState(17);
		// The parsed copy still has its old state yet equals the stored package marked 17, so
		// state is not compared. Once one emoji's path differs, the two packages are no longer
		// equal.
		assertTrue(downloaded.contains(packs.get(0)));
		packs.get(0).emojis.get(0).path = "b";
		assertFalse(downloaded.contains(packs.get(0)));
	}
}
