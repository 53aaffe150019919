/*
 * Runs BookmarksListActivity under Robolectric with a licence server set up for one of two SIMs.
 * On Support.DIALOG_SIM it lists NewBookmarksProvider's store; on Support.OTHER_SIM it lists the
 * browser's bookmarks provider. Each test drives the list's menus and rows, then checks the titles
 * shown, the stored state and the result intent. save runs EditBookmarkActivity in between and
 * feeds its result back. Every test must go through setUp, because tearDown stops the server that
 * setUp assigns.
 */
package org.gartalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import lk.bhasha.sett.R;

import org.gartalor.host.Device;
import org.gartalor.host.LicenceServer;
import org.gartalor.providers.BookmarksProviderWrapper;
import org.gartalor.providers.NewBookmarksProvider;
import org.gartalor.ui.activities.BookmarksListActivity;
import org.gartalor.ui.activities.EditBookmarkActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bookmarks screen on either SIM, and adding and editing a bookmark. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksListActivityTest {

	/**
	 * These must equal the ids BookmarksListActivity gives its options and context menu items,
	 * since the tests click items by id.
	 */
	private static final int MENU_ADD_BOOKMARK = Menu.FIRST;
	private static final int MENU_SORT_MODE = Menu.FIRST + 1;
	private static final int MENU_EDIT_BOOKMARK = Menu.FIRST + 13;
	private static final int MENU_DELETE_BOOKMARK = Menu.FIRST + 14;

	private LicenceServer server;

	/**
	 * Support.freshLoad runs before Device.setUp, and the returned server is kept for tearDown.
	 */
	private void setUp(String sim) throws Exception {
		Support.freshLoad();
		server = Device.setUp(sim);
	}

	private BookmarksListActivity open(String sim) throws Exception {
		setUp(sim);
		return Robolectric.setupActivity(BookmarksListActivity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void dialogSimListsTheStoreTapsDeletesAndSorts() throws Exception {
		BookmarksListActivity list = open(Support.DIALOG_SIM);
		assertEquals(Arrays.asList("Dialog", "\u0db4\u0dd4\u0dc0\u0dad\u0dca \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bbf", "Google", "Facebook",
				"\u0dc0\u0dd2\u0d9a\u0dd2\u0db4\u0dd3\u0da9\u0dd2\u0dba\u0dcf", "\u0bb5\u0bbf\u0b95\u0bcd\u0b95\u0bbf\u0baa\u0bc0\u0b9f\u0bbf\u0baf\u0bbe"),
				Support.rowTitles(list));

		// Deleting row 1 drops the second default; the first three rows that remain are then
		// checked.
		Support.contextItem(list, MENU_DELETE_BOOKMARK, 1);
		assertEquals(Arrays.asList("Dialog", "Google", "Facebook"), Support.rowTitles(list).subList(0, 3));

		shadowOf(list).clickMenuItem(MENU_SORT_MODE);
		// Item 1 of the sort dialog selects mode 1, and with these titles the third default moves
		// to second place. After freshLoad, the shown order and the mode still match what is
		// stored.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Facebook", Support.rowTitles(list).get(1));
		Support.freshLoad();
		assertEquals(Support.rowTitles(list), Support.storedTitles());
		assertEquals(1, NewBookmarksProvider.getCurrentSortMode());

		ListView rows = (ListView) list.findViewById(R.id.BookmarksListActivity_List);
		// After the sort, position 2 holds the google.lk row, so the tap returns its URL and
		// counts one view.
		shadowOf(rows).performItemClick(2);
		assertEquals("http://www.google.lk/", shadowOf(list).getResultIntent().getStringExtra("EXTRA_ID_URL"));
		assertEquals(1, NewBookmarksProvider.getBookmarkByPosition(2).getNumberOfViews());
	}

	@Test
	public void sortingAnEmptyListKeepsTheModeAndTheScreen() throws Exception {
		BookmarksListActivity list = open(Support.DIALOG_SIM);
		// Six deletes of row 0 empty the six defaults.
		for (int i = 0; i < 6; i++) {
			Support.contextItem(list, MENU_DELETE_BOOKMARK, 0);
		}
		shadowOf(list).clickMenuItem(MENU_SORT_MODE);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		assertEquals(0, Support.rowTitles(list).size());
		assertEquals(2, NewBookmarksProvider.getCurrentSortMode());
		// An empty list still takes the new mode, and the screen stays open.
		assertFalse(list.isFinishing());
	}

	@Test
	public void otherSimListsTheBrowsersBookmarksTapsAndDeletes() throws Exception {
		setUp(Support.OTHER_SIM);
		addStockRow("Lanka", "http://lanka.example/", 1);
		// A bookmark flag of 0 makes this a history-only row, which the list must leave out.
		addStockRow("History only", "http://history.example/", 0);
		addStockRow("Ceylon", "http://ceylon.example/", 1);
		BookmarksListActivity list = Robolectric.setupActivity(BookmarksListActivity.class);
		assertEquals(Arrays.asList("Lanka", "Ceylon"), Support.rowTitles(list));

		ListView rows = (ListView) list.findViewById(R.id.BookmarksListActivity_List);
		// Positions count only the listed rows, so position 1 is the second bookmark, not the
		// history row.
		shadowOf(rows).performItemClick(1);
		assertEquals("http://ceylon.example/", shadowOf(list).getResultIntent().getStringExtra("EXTRA_ID_URL"));

		Support.contextItem(list, MENU_DELETE_BOOKMARK, 0);
		assertEquals(Arrays.asList("Ceylon"), Support.rowTitles(list));
	}

	@Test
	public void addAndEditOnADialogSim() throws Exception {
		BookmarksListActivity list = open(Support.DIALOG_SIM);
		save(list, MENU_ADD_BOOKMARK, -1, "News, weather and sport", "http://nws.example/");
		// a new bookmark has no views, so it goes before the first of the defaults
		assertEquals("News, weather and sport", Support.rowTitles(list).get(0));

		// the edit menu counted a view of Google, so the list and the file, both kept sorted, put it
		// first; a title with commas reads back whole, and the bookmarks after it stay
		save(list, MENU_EDIT_BOOKMARK, 3, "Google Lanka", "http://www.google.lk/");
		assertEquals("Google Lanka", Support.rowTitles(list).get(0));

		Support.freshLoad();
		assertEquals(7, NewBookmarksProvider.getAllBookmarks().size());
		// Position 1, because the edited bookmark now sorts first; the new bookmark's title and
		// URL read back whole after freshLoad.
		assertEquals("News, weather and sport", NewBookmarksProvider.getBookmarkByPosition(1).getTitle());
		assertEquals("http://nws.example/", NewBookmarksProvider.getBookmarkByPosition(1).getUrl());
	}

	@Test
	public void addAndEditOnAnotherSim() throws Exception {
		BookmarksListActivity list = open(Support.OTHER_SIM);
		save(list, MENU_ADD_BOOKMARK, -1, "Lanka", "http://lanka.example/");
		// The browser store starts empty on this SIM, so the added bookmark is the only row.
		assertEquals(Arrays.asList("Lanka"), Support.rowTitles(list));

		save(list, MENU_EDIT_BOOKMARK, 0, "Sri Lanka", "http://srilanka.example/");
		assertEquals(Arrays.asList("Sri Lanka"), Support.rowTitles(list));
	}

	/** Opens EditBookmarkActivity from the list's menu, types the fields and presses OK. */
	private static void save(BookmarksListActivity list, int menuItem, int position, String title, String url) {
		// An add comes from the options menu; an edit comes from the context menu of the row at
		// that position.
		if (position == -1) {
			shadowOf(list).clickMenuItem(menuItem);
		} else {
			Support.contextItem(list, menuItem, position);
		}
		Intent started = shadowOf(list).getNextStartedActivity();
		// Built from the intent the list started, so it gets the extras the list put there.
		EditBookmarkActivity edit = Robolectric.buildActivity(EditBookmarkActivity.class, started).setup().get();
		((EditText) edit.findViewById(R.id.EditBookmarkActivity_TitleValue)).setText(title);
		((EditText) edit.findViewById(R.id.EditBookmarkActivity_UrlValue)).setText(url);
		edit.findViewById(R.id.EditBookmarkActivity_BtnOk).performClick();
		// Hands the editor's result code and intent back to the list, as happens when the editor
		// returns.
		shadowOf(list).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/**
	 * Writes only the title, URL and bookmark flag straight to the browser provider, without the
	 * defaults that BookmarksProviderWrapper adds.
	 */
	private static void addStockRow(String title, String url, int bookmark) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("bookmark", bookmark);
		RuntimeEnvironment.getApplication().getContentResolver().insert(BookmarksProviderWrapper.BOOKMARKS_URI, values);
	}
}
