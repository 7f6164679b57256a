package com.raldetix.emojimm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.raldetix.emojimm.AppTest;
import com.raldetix.emojimm.model.Banner;
import com.raldetix.emojimm.model.Category;
import com.raldetix.emojimm.model.EmojiPackage;
import com.raldetix.emojimm.model.PackageInfo;
import com.raldetix.emojimm.util.DatabaseHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Checks EmojiDao against data saved before each test: categories A and B, packages 11 and 12 in A
 * and 21 in B, with 11 and 21 marked hot. Each package has one emoji whose tag and path are both
 * the last pkg argument, so searches can tell package tags from emoji tags. Results are turned
 * into strings or sorted id lists so the assertions compare plain text.
 */
public class EmojiDaoTest extends AppTest {
	private static final Category A = new Category(1, "A", 1), B = new Category(2, "B", 2);

	@Before
	public void savePackages() throws Exception {
		EmojiDao.saveCategories(Arrays.asList(A, B));
		pkg(11, 1, 1, "cat cute", "smile");
		pkg(12, 1, 0, "dog", "catnap");
		pkg(21, 2, 1, "wildcat", "smile");
	}

	/**
	 * The order equals the id and the name is "P" plus the id, so package 11 is titled P11. The
	 * tests later read these packages back from EmojiDao, so building them with fromJson also
	 * stores them.
	 */
	private static EmojiPackage pkg(int id, int cid, int hot, String tags, String emojiTag) throws Exception {
		JSONArray emojis = new JSONArray().put(new JSONObject().put("tagInfo", emojiTag).put("path", emojiTag));
		return EmojiPackage.fromJson(new JSONObject().put("id", id).put("cid", cid).put("hot", hot)
				.put("name", "P" + id).put("order", id).put("tagInfo", tags).put("emojiList", emojis));
	}

	/**
	 * Formats one category's hits as title@packageId in the order returned, for example
	 * [P11-smile@11]. It throws if the category has no entry in the map.
	 */
	private static String found(Map<Category, List<PackageInfo>> result, Category c) {
		return result.get(c).stream().map(p -> p.title + "@" + p.packageId).collect(Collectors.toList()).toString();
	}

	/**
	 * Sorting the ids keeps the check independent of the order in which the DAO returns packages.
	 */
	private static String ids(Collection<EmojiPackage> packages) {
		return packages.stream().map(p -> p.id).sorted().collect(Collectors.toList()).toString();
	}

	@Test
	public void searchGroupsPackageTagMatchesByCategoryIgnoringEmojiTags() {
		// "cat" matches the package tags "cat cute" (11) and "wildcat" (21) as substrings. Package
		// 12 is left out because its only "cat" is in its emoji tag "catnap".
		Map<Category, List<PackageInfo>> result = EmojiDao.searchPackages("cat");
		assertEquals(2, result.size());
		assertEquals("[P11@11]", found(result, A));
		assertEquals("[P21@21]", found(result, B));
	}

	@Test
	public void searchFallsBackToEmojiTagsTitledNameDashTag() {
		// No package tag contains "smile", so the search falls back to emoji tags. Each hit is
		// titled with the package name, a dash and the emoji tag.
		Map<Category, List<PackageInfo>> result = EmojiDao.searchPackages("smile");
		assertEquals(2, result.size());
		assertEquals("[P11-smile@11]", found(result, A));
		assertEquals("[P21-smile@21]", found(result, B));
	}

	@Test
	public void savePackagesDropsPackagesNoLongerListedForTheCategoryOrHotTab() {
		// Saving only 21 for the hot tab drops 11, the other hot package, and leaves the non-hot
		// 12 in place. Saving an empty list for category 1 then drops 12, and 21 keeps its one
		// emoji.
		EmojiDao.savePackages(Arrays.asList(EmojiDao.getPackage(21)), Category.HOT_CATEGORY.id);
		assertEquals("[12, 21]", ids(EmojiDao.getPackagesByState(0)));
		EmojiDao.savePackages(new ArrayList<EmojiPackage>(), 1);
		assertEquals("[21]", ids(EmojiDao.getPackagesByState(0)));
		assertEquals(1, EmojiDao.getPackage(21).emojis.size());
	}

	@Test
	public void groupsPackagesWithHotOnesAlsoUnderHotAndBannersByCategory() throws Exception {
		SparseArray<List<EmojiPackage>> packages = EmojiDao.getPackageGroups();
		assertEquals("[11, 12]", ids(packages.get(1)));
		assertEquals("[21]", ids(packages.get(2)));
		// Every package marked hot appears under the hot group as well as under its own category.
		// Both hot packages have the emoji tag "smile", so index 1 shows that emojis are loaded
		// whichever package sits there.
		assertEquals("[11, 21]", ids(packages.get(Category.HOT_CATEGORY.id)));
		assertEquals("smile", packages.get(Category.HOT_CATEGORY.id).get(1).emojis.get(0).tagInfo);
		for (int[] b : new int[][] { { 101, 1 }, { 102, 1 }, { 201, 2 } })
			EmojiDao.saveBanner(Banner.fromJson(new JSONObject().put("id", b[0]).put("cid", b[1])));
		// Banners are grouped by cid. A category with no banners has no entry at all, so get
		// returns null rather than an empty list.
		SparseArray<List<Banner>> banners = EmojiDao.getBannerGroups();
		assertEquals(2, banners.get(1).size());
		assertEquals(201, (int) banners.get(2).get(0).id);
		assertNull(banners.get(3));
	}

	@Test
	public void statementWrapperEqualsItselfAndAWrapperOfTheSameStatement() {
		// Two separate wrappers of one compiled statement compare equal, so equality follows the
		// wrapped statement and not the wrapper instance.
		SQLiteStatement statement = DatabaseHolder.database.getWritableDatabase().compileStatement("SELECT 1");
		DbStatement wrapper = new DbStatement(statement);
		assertEquals(wrapper, wrapper);
		assertEquals(wrapper, new DbStatement(statement));
		statement.close();
	}
}
