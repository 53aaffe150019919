package org.gartalor.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Date;

import org.gartalor.model.items.BookmarkItem;

/**
 * The system browser's bookmarks, read and written through its content provider.
 */
public class BookmarksProviderWrapper {

	public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");

	private static final String[] BOOKMARKS_PROJECTION = { "_id", "title", "url", "visits", "date", "created", "bookmark", "favicon" };

	/**
	 * sortMode indexes this array, so a mode outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 * The title order ignores case.
	 */
	private static final String[] SORT_ORDERS = { "visits DESC", "title COLLATE NOCASE", "date DESC" };

	private static final String ID_SELECTION = "_id = ?";

	/**
	 * @param sortMode 0 most visited first, 1 by title, 2 most recent first
	 */
	public static Cursor getStockBookmarks(ContentResolver contentResolver, int sortMode) {
		return contentResolver.query(BOOKMARKS_URI, BOOKMARKS_PROJECTION, "bookmark = ?",
				new String[] { "1" }, SORT_ORDERS[sortMode]);
	}

	public static BookmarkItem getStockBookmarkById(ContentResolver contentResolver, long id) {
		BookmarkItem result = null;
		Cursor cursor = contentResolver.query(BOOKMARKS_URI, BOOKMARKS_PROJECTION, ID_SELECTION,
				new String[] { Long.toString(id) }, null);
		// result stays null when there is no cursor or no row with that id. The cursor is closed
		// whether or not a row was found.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = new BookmarkItem(cursor.getString(cursor.getColumnIndex("title")),
						cursor.getString(cursor.getColumnIndex("url")));
			}
			cursor.close();
		}
		return result;
	}

	public static void deleteStockBookmark(ContentResolver contentResolver, long id) {
		contentResolver.delete(BOOKMARKS_URI, ID_SELECTION, new String[] { Long.toString(id) });
	}

	/**
	 * Adds a bookmark when id is -1, else changes the title and URL of that one.
	 */
	public static void saveStockBookmark(ContentResolver contentResolver, long id, String title, String url) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		// An id of -1 marks a new row, flagged as a bookmark with no visits and both timestamps
		// set to now in milliseconds since the epoch. An update changes only the title and URL,
		// keeping visits and dates.
		if (id == -1) {
			long now = new Date().getTime();
			values.put("bookmark", 1);
			values.put("visits", 0);
			values.put("created", now);
			values.put("date", now);
			contentResolver.insert(BOOKMARKS_URI, values);
		} else {
			contentResolver.update(BOOKMARKS_URI, values, ID_SELECTION, new String[] { Long.toString(id) });
		}
	}
}
