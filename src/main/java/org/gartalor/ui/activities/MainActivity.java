/*
 * Shows up to six bookmarks from NewBookmarksProvider in a grid as the start page, and swaps it
 * for a WebView when a cell, a picked bookmark or a source extra opens a URL. Back swaps them back
 * and rebuilds the grid. Each finished page is drawn into a bitmap and stored, off the main
 * thread, in the application's screenshot cache under its URL. onCreate also starts GCM and server
 * registration. The menu opens the bookmarks screen for a result that either loads its URL here or
 * opens it in a new task.
 */
package org.gartalor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import lk.bhasha.sdk.RegistrationManager;
import lk.bhasha.sett.R;

import org.gartalor.model.adapters.StartPageGridAdapter;
import org.gartalor.model.items.HistoryItem;
import org.gartalor.model.items.NewBookmarkItem;
import org.gartalor.providers.NewBookmarksProvider;
import org.gartalor.service.SettWords;

/**
 * The browser: a start page of the top bookmarks, and a WebView once a page opens.
 */
public class MainActivity extends Activity {

	private static final int MENU_BOOKMARKS = Menu.FIRST;

	private static final int ACTIVITY_BOOKMARKS = 0;

	/**
	 * Caps how many bookmarks fillStartPage asks NewBookmarksProvider for.
	 */
	private static final int START_PAGE_SIZE = 6;

	private GridView mStartPage;
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		mStartPage = (GridView) findViewById(R.id.MainActivity_StartPage);
		mStartPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds the HistoryItems that fillStartPage built, so this cast holds
				// for any cell.
				loadUrl(((HistoryItem) parent.getItemAtPosition(position)).getUrl());
			}
		});

		mWebView = (WebView) findViewById(R.id.MainActivity_WebView);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				saveScreenshot(view, url);
			}
		});

		fillStartPage();

		new SettWords(this).getLanguageFromSettings();

		// A RegistrationUrl preference, when set, replaces the URL from resources.
		String registrationUrl = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("RegistrationUrl", getString(R.string.registration_url));
		RegistrationManager registrationManager = new RegistrationManager(this, this,
				getString(R.string.gcm_sender_id), registrationUrl, R.drawable.icon);
		// Both registrations run, and StartApp waits for a dialog from each.
		registrationManager.registerOnGCM();
		registrationManager.registerOnserver();

		// The new-tab intent from onActivityResult sets this extra, and so do notification intents
		// that open a channel.
		String source = getIntent().getStringExtra("source");
		if (source != null) {
			loadUrl(source);
		}
	}

	private void fillStartPage() {
		List<HistoryItem> items = new ArrayList<HistoryItem>();
		for (NewBookmarkItem bookmark : NewBookmarksProvider.getBookmarksWithLimit(START_PAGE_SIZE)) {
			items.add(new HistoryItem(bookmark.getTitle(), bookmark.getUrl()));
		}
		// A new adapter each time, so Back picks up bookmark changes and fresh screenshots.
		mStartPage.setAdapter(new StartPageGridAdapter(this, R.layout.start_page_cell, items));
	}

	private void loadUrl(String url) {
		// Only one of the grid and the WebView is visible at a time; onBackPressed checks the
		// WebView's visibility to tell which screen is up.
		mStartPage.setVisibility(View.GONE);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);
	}

	/**
	 * Puts a picture of the page into the cache that the start page reads.
	 */
	private void saveScreenshot(WebView view, final String url) {
		// The bitmap is sized to the view's measured size and drawn on the main thread, where the
		// view lives; only the cache write moves to the background.
		final Bitmap screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screenshot));

		// the disk cache may not be written on the main thread
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				SettApplication.getApplication(MainActivity.this).getBitmapCache().put(url, screenshot);
				return null;
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.getVisibility() == View.VISIBLE) {
			mWebView.setVisibility(View.GONE);
			mStartPage.setVisibility(View.VISIBLE);
			fillStartPage();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_BOOKMARKS, 0, R.string.BookmarksListActivity_Title);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == MENU_BOOKMARKS) {
			startActivityForResult(new Intent(this, BookmarksListActivity.class), ACTIVITY_BOOKMARKS);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a RESULT_OK from the bookmarks screen carries a URL; a cancel changes nothing.
		if (requestCode == ACTIVITY_BOOKMARKS && resultCode == RESULT_OK) {
			String url = intent.getStringExtra("EXTRA_ID_URL");
			// Opens the URL in another MainActivity, in its own task, passed as source.
			// NEW_DOCUMENT with MULTIPLE_TASK makes a new task even when one already exists.
			if (intent.getBooleanExtra("EXTRA_ID_NEW_TAB", false)) {
				Intent tab = new Intent(this, MainActivity.class);
				tab.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				tab.putExtra("source", url);
				startActivity(tab);
			} else {
				loadUrl(url);
			}
		}
	}
}
