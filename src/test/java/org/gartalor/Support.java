/*
 * Helpers that the tests share: reflection that resets NewBookmarksProvider's private static
 * memory while leaving its files, readers for the stored titles and for the titles the list rows
 * show, a way to fire a context menu item on a row, and a wait for the licence refusal dialog.
 * awaitRefusal builds on Device.idleUntil, so the main looper runs while it waits.
 */
package org.gartalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sett.R;

import org.gartalor.host.Device;
import org.gartalor.model.items.NewBookmarkItem;
import org.gartalor.providers.NewBookmarksProvider;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the bookmark store's memory, the bookmarks list's rows and menus. */
public class Support {

	/**
	 * Subscriber ids given to Device.setUp for the SIM, and the licence server sees the one used
	 * as imsi.
	 */
	public static final String DIALOG_SIM = "413020000000001";
	public static final String OTHER_SIM = "413010000000001";

	/** Forgets the bookmark store's memory, as a new process does; the files stay. */
	public static void freshLoad() throws Exception {
		NewBookmarksProvider.baseDir = null;
		setStoreField("currentBookmarks", null);
		// The list and its valid flag are both cleared, so the next getAllBookmarks cannot reuse
		// an earlier list.
		setStoreField("currentBookmarksValid", false);
		// Mode 0 is the mode that NewBookmarksProviderTest's setUp adds under.
		setStoreField("currentSortMode", 0);
	}

	/**
	 * The fields are looked up by name, so renaming one in NewBookmarksProvider makes this throw
	 * NoSuchFieldException.
	 */
	private static void setStoreField(String name, Object value) throws Exception {
		Field field = NewBookmarksProvider.class.getDeclaredField(name);
		field.setAccessible(true);
		// The target is null because the fields are static.
		field.set(null, value);
	}

	public static List<String> storedTitles() {
		List<String> titles = new ArrayList<String>();
		for (NewBookmarkItem item : NewBookmarksProvider.getAllBookmarks()) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** The titles that the list's rows show. */
	public static List<String> rowTitles(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.BookmarksListActivity_List);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter builds each row anew with no view to recycle, so the row shows the
			// adapter's current data, whatever is on screen.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.BookmarkRow_Title)).getText().toString());
		}
		return titles;
	}

	/** Picks a context menu item on a row of the bookmarks list. */
	public static void contextItem(Activity activity, int itemId, int position) {
		ListView list = (ListView) activity.findViewById(R.id.BookmarksListActivity_List);
		// The info carries the row position and the adapter's id for it, and its target view is
		// null.
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
				list.getAdapter().getItemId(position));
		// getMenuInfo is overridden to hand over the row's info, as a list's context menu would.
		MenuItem item = new RoboMenuItem(itemId) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		// Calls the handler directly, without opening a menu.
		activity.onContextItemSelected(item);
	}

	/** Waits for the licence server's refusal: a dialog with an Exit button. */
	public static AlertDialog awaitRefusal() throws InterruptedException {
		Device.idleUntil(() -> refusal() != null);
		// idleUntil returned only once a refusal was showing, and the looper has not run since, so
		// this second lookup finds the same dialog.
		return refusal();
	}

	private static AlertDialog refusal() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& "Exit".equals(String.valueOf(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
