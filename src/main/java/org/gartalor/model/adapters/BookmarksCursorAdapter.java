/*
 * Lets SimpleCursorAdapter bind the mapped columns, then sets the row's favicon blob, when
 * present, as the title view's left drawable at a fixed square size.
 */
package org.gartalor.model.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import lk.bhasha.sett.R;

/**
 * Cursor adapter of the system browser's bookmarks, showing each row's favicon, when it has one,
 * beside its title.
 */
public class BookmarksCursorAdapter extends SimpleCursorAdapter {

	private int mFaviconSize;

	public BookmarksCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int faviconSize) {
		super(context, layout, c, from, to, 0);
		mFaviconSize = faviconSize;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		// Starting from null clears an icon that a recycled row kept from an earlier bookmark.
		BitmapDrawable icon = null;
		byte[] favicon = cursor.getBlob(cursor.getColumnIndex("favicon"));
		if (favicon != null) {
			icon = new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
			// setCompoundDrawables draws with these bounds as they stand, so the icon is
			// mFaviconSize pixels square.
			icon.setBounds(0, 0, mFaviconSize, mFaviconSize);
		}
		((TextView) view.findViewById(R.id.BookmarkRow_Title)).setCompoundDrawables(icon, null, null, null);
	}
}
