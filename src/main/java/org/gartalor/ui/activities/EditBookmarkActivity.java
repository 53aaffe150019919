/*
 * Fills two text fields from the starting intent's extras. On OK it writes them to one of two
 * stores and finishes with RESULT_OK; Cancel finishes with RESULT_CANCELED and writes nothing. The
 * static BookmarksListActivity.isDialog flag, read at save time, picks the store.
 */
package org.gartalor.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Date;

import lk.bhasha.sett.R;

import org.gartalor.providers.BookmarksProviderWrapper;
import org.gartalor.providers.NewBookmarksProvider;

/**
 * Adds or edits a bookmark, in the store that BookmarksListActivity shows.
 */
public class EditBookmarkActivity extends Activity {

	private EditText mTitleEditText;
	private EditText mUrlEditText;

	private long mRowId;
	private int mPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_bookmark_activity);

		mTitleEditText = (EditText) findViewById(R.id.EditBookmarkActivity_TitleValue);
		mUrlEditText = (EditText) findViewById(R.id.EditBookmarkActivity_UrlValue);

		// The starting intent must carry extras, because getExtras gives null without them. A
		// missing id or position becomes -1, which means a new bookmark.
		Bundle extras = getIntent().getExtras();
		mRowId = extras.getLong("EXTRA_ID_BOOKMARK_ID", -1);
		mPosition = extras.getInt("EXTRA_ID_BOOKMARK_POSITION", -1);
		mTitleEditText.setText(extras.getString("EXTRA_ID_BOOKMARK_TITLE"));
		mUrlEditText.setText(extras.getString("EXTRA_ID_BOOKMARK_URL"));

		Button okButton = (Button) findViewById(R.id.EditBookmarkActivity_BtnOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// save runs before setResult and finish, so the change is stored by the time the
				// caller gets the result.
				save();
				setResult(RESULT_OK);
				finish();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.EditBookmarkActivity_BtnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void save() {
		String title = mTitleEditText.getText().toString();
		String url = mUrlEditText.getText().toString();

		// The flag's store addresses bookmarks by list position; the browser store addresses them
		// by row id, where -1 inserts.
		if (BookmarksListActivity.isDialog) {
			// views come before time here
			if (mPosition == -1) {
				NewBookmarksProvider.addBookmark(title, url, 0, new Date().getTime());
			} else {
				NewBookmarksProvider.editBookmark(mPosition, title, url, 0, new Date().getTime());
			}
		} else {
			BookmarksProviderWrapper.saveStockBookmark(getContentResolver(), mRowId, title, url);
		}
	}
}
