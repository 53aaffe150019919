/*
 * Drives MainActivity under Robolectric on the dialog SIM, with Support.freshLoad run before each
 * test. The tests cover the start grid, the licence refusal, and URLs arriving from a source
 * extra, from the bookmarks screen and as a new tab. They also follow a screenshot from
 * onPageFinished into a grid cell. pickOnBookmarksScreen runs BookmarksListActivity from
 * MainActivity's menu and hands its result back.
 */
package org.gartalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import lk.bhasha.sett.R;

import org.gartalor.host.Device;
import org.gartalor.host.LicenceServer;
import org.gartalor.model.adapters.StartPageGridAdapter;
import org.gartalor.model.items.HistoryItem;
import org.gartalor.ui.activities.BookmarksListActivity;
import org.gartalor.ui.activities.MainActivity;
import org.gartalor.ui.activities.SettApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, and browsing. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private LicenceServer server;

	@Before
	public void setUp() throws Exception {
		Support.freshLoad();
		server = Device.setUp(Support.DIALOG_SIM);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startShowsTopBookmarksAndTheRefusalWhoseExitFinishes() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		GridView grid = (GridView) activity.findViewById(R.id.MainActivity_StartPage);
		// Six cells, the START_PAGE_SIZE cap, filled from the six defaults.
		assertEquals(6, grid.getChildCount());
		assertEquals("Dialog", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
		assertEquals("Google", ((TextView) grid.getChildAt(2).findViewById(R.id.title)).getText().toString());

		AlertDialog refusal = Support.awaitRefusal();
		// The refusal's positive button must finish the activity once the main looper runs its
		// click.
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sourceExtraLoadsThatUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("source", "http://news.example/channel/1");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The source extra alone loads the page; no click is needed.
		assertEquals("http://news.example/channel/1", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void bookmarkPickedOnTheBookmarksScreenLoads() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Tapping row 2, the google.lk row, returns its URL, which MainActivity loads in place.
		pickOnBookmarksScreen(main, list -> shadowOf((ListView) list.findViewById(R.id.BookmarksListActivity_List)).performItemClick(2));

		assertEquals("http://www.google.lk/", shadowOf(webView(main)).getLastLoadedUrl());
	}

	@Test
	public void openInNewTabStartsANewMainActivityTask() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Menu.FIRST + 10 on row 3 asks for a new tab, so the result starts another MainActivity
		// instead of loading the page here.
		pickOnBookmarksScreen(main, list -> Support.contextItem(list, Menu.FIRST + 10, 3));

		Intent tab = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
		assertEquals("https://www.facebook.com/", tab.getStringExtra("source"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, tab.getFlags());
	}

	@Test
	public void finishedPageScreenshotShowsInItsStartPageCell() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		final GridView grid = (GridView) main.findViewById(R.id.MainActivity_StartPage);
		// Cell 1 has no screenshot before its page has finished.
		assertEquals(null, ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		WebView web = webView(main);
		assertEquals("http://news.example/", shadowOf(web).getLastLoadedUrl());

		shadowOf(Looper.getMainLooper()).idle();
		// Called by hand because the WebView loads no pages here; the call queues the cache write.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://news.example/");
		Device.idleUntil(() -> SettApplication.getApplication(main).getBitmapCache().containsInMemoryCache("http://news.example/"));
		// Back rebuilds the grid, and the cell's loader fills in the image asynchronously, so the
		// test waits for it. Cell 0 has no screenshot and stays empty.
		main.onBackPressed();
		Device.idleUntil(() -> ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() != null);
		assertEquals(null, ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable());

		// the cell recycled for a page with no screenshot, while the news page's loader still runs
		View cell = grid.getChildAt(1);
		grid.getAdapter().getView(1, cell, grid);
		// Rebinding the cell to row 0 while row 1's loader is pending must clear the image at once
		// and keep the late result out.
		grid.getAdapter().getView(0, cell, grid);
		assertEquals(null, ((ImageView) cell.findViewById(R.id.image)).getDrawable());
		AtomicBoolean loadersDone = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks in order, so when this marker runs, every loader queued
		// before it is done. Idling the main looper then delivers their results.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> loadersDone.set(true));
		Device.idleUntil(loadersDone::get);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ((ImageView) cell.findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void startPageShowsAndOpensNewDataOfAnotherSize() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.MainActivity_StartPage);
		((StartPageGridAdapter) grid.getAdapter()).setData(Arrays.asList(new HistoryItem("Google", "http://www.google.lk/")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, grid.getChildCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("http://www.google.lk/", shadowOf(webView(main)).getLastLoadedUrl());
	}

	/** Opens the bookmarks screen from the menu, makes the pick there, and hands its result back. */
	private static void pickOnBookmarksScreen(MainActivity main, Consumer<BookmarksListActivity> pick) {
		// Menu.FIRST is MainActivity's bookmarks item. The list is built from the started intent
		// so that its result matches the request.
		shadowOf(main).clickMenuItem(Menu.FIRST);
		Intent started = shadowOf(main).getNextStartedActivity();
		BookmarksListActivity list = Robolectric.buildActivity(BookmarksListActivity.class, started).setup().get();
		pick.accept(list);
		// Passes the list's result code and intent back to MainActivity's onActivityResult.
		shadowOf(main).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private static WebView webView(MainActivity activity) {
		return (WebView) activity.findViewById(R.id.MainActivity_WebView);
	}
}
