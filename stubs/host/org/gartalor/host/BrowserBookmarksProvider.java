/*
 * Stand-in for the system browser's bookmarks provider (content://browser/bookmarks), which
 * today's Android no longer has: one SQLite table with the columns BookmarksProviderWrapper uses.
 * Registered with Robolectric.setupContentProvider(BrowserBookmarksProvider.class, "browser").
 */
package org.gartalor.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BrowserBookmarksProvider extends ContentProvider {

	private static final String TABLE = "bookmarks";

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
				+ " visits INTEGER DEFAULT 0, date INTEGER, created INTEGER, bookmark INTEGER DEFAULT 0, favicon BLOB)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The uri selects nothing: an id appended to it is ignored and only selection filters,
		// unlike the browser's provider, which matched such ids.
		Cursor cursor = mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(uri, mDb.insert(TABLE, null, values));
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mDb.update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mDb.delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
