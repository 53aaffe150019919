/*
 * Checks how the bookmark store orders its list by reading titles back through
 * Support.storedTitles after each call. Each test starts from freshLoad, an emptied store and four
 * bookmarks added under sort mode 0. The asserted orders show three modes, each a stable sort that
 * keeps ties in their current list order: 0 by the third argument descending, 1 by title ignoring
 * case, 2 by the fourth argument descending. A bookmark that is added goes in just ahead of the
 * first bookmark it ties with.
 */
package org.gartalor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.gartalor.providers.NewBookmarksProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the bookmark store that the bookmarks screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class NewBookmarksProviderTest {

	@Before
	public void setUp() throws Exception {
		Support.freshLoad();
		NewBookmarksProvider.getAllBookmarks();
		NewBookmarksProvider.deleteAllBookmarks();
		// added under the most used mode: views first, time second
		NewBookmarksProvider.addBookmark("b", "http://b/", 1, 30);
		NewBookmarksProvider.addBookmark("A", "http://A/", 2, 10);
		// a ties b on 1 and goes ahead of it even though b's fourth argument, 30, is larger, so
		// adding gives A, a, b before c arrives ahead of A.
		NewBookmarksProvider.addBookmark("a", "http://a/", 1, 20);
		NewBookmarksProvider.addBookmark("c", "http://c/", 2, 20);
	}

	@Test
	public void sortOrdersKeepTiesInListOrder() {
		assertEquals(Arrays.asList("c", "A", "a", "b"), Support.storedTitles());
		// Mode 1 from c, A, a, b: A and a tie on title and keep their order.
		NewBookmarksProvider.sortBookmarks(1);
		assertEquals(Arrays.asList("A", "a", "b", "c"), Support.storedTitles());
		// Mode 2 gives b (30), then a and c tied on 20 in their mode 1 order, then A (10).
		NewBookmarksProvider.sortBookmarks(2);
		assertEquals(Arrays.asList("b", "a", "c", "A"), Support.storedTitles());
		// Mode 0 from b, a, c, A leaves b ahead of a, unlike after setUp, because ties keep the
		// current order.
		NewBookmarksProvider.sortBookmarks(0);
		assertEquals(Arrays.asList("c", "A", "b", "a"), Support.storedTitles());
	}

	@Test
	public void addBookmarkGoesAheadOfItsTiesUnderEachSortMode() {
		// d ties a and b on 1 and lands ahead of a, the first of them.
		NewBookmarksProvider.addBookmark("d", "http://d/", 1, 0);
		assertEquals(Arrays.asList("c", "A", "d", "a", "b"), Support.storedTitles());

		NewBookmarksProvider.sortBookmarks(1);
		// B ties b by title and goes in ahead of it, after a.
		NewBookmarksProvider.addBookmark("B", "http://B/", 0, 0);
		assertEquals(Arrays.asList("A", "a", "B", "b", "c", "d"), Support.storedTitles());

		NewBookmarksProvider.sortBookmarks(2);
		// e ties a and c on 20 and goes in ahead of a.
		NewBookmarksProvider.addBookmark("e", "http://e/", 0, 20);
		assertEquals(Arrays.asList("b", "e", "a", "c", "A", "B", "d"), Support.storedTitles());
	}

	@Test
	public void editAndDeletePastTheEnd() {
		// Index 4 is one past the last of the four bookmarks, and deleting there changes nothing.
		NewBookmarksProvider.deleteBookmark(4);
		assertEquals(Arrays.asList("c", "A", "a", "b"), Support.storedTitles());

		// Editing past the end adds e, and its 3 puts it first under mode 0.
		NewBookmarksProvider.editBookmark(4, "e", "http://e/", 3, 40);
		assertEquals(Arrays.asList("e", "c", "A", "a", "b"), Support.storedTitles());
	}

	@Test
	public void malformedLinesLoseNoOtherBookmark() throws Exception {
		File file = new File(NewBookmarksProvider.baseDir, "SETT_Browser/bookmarks.txt");
		// The line with too few fields and the line with a word in the third field are dropped on
		// load.
		Files.write(file.toPath(), Arrays.asList("x,http://x/,1,2", "broken", "y,http://y/,soon,1", "z,http://z/,3,4"));
		Support.freshLoad();
		// x (1) stays ahead of z (3), so the order comes from the file, not from a sort.
		assertEquals(Arrays.asList("x", "z"), Support.storedTitles());

		NewBookmarksProvider.updateBookmark(0);
		Support.freshLoad();
		assertEquals(Arrays.asList("x", "z"), Support.storedTitles());
	}

	@Test
	public void deleteAllBeforeTheFirstRead() throws Exception {
		Support.freshLoad();
		// Deleting before any read still empties the file that the second freshLoad reads again.
		NewBookmarksProvider.deleteAllBookmarks();
		Support.freshLoad();
		assertEquals(Collections.emptyList(), Support.storedTitles());
	}
}
