/*
 * Shows the bookmark list and hands the chosen URL back to the caller as an activity result.
 * onCreate reads the SIM subscriber id to choose between two backends. One is
 * NewBookmarksProvider, addressed by list position through an array adapter. The other is the
 * stock bookmarks from BookmarksProviderWrapper, addressed by row id through a managed cursor.
 * fillData rebuilds the list from the active source after every delete, sort change and successful
 * add or edit. Each open action puts "EXTRA_ID_URL" and "EXTRA_ID_NEW_TAB" in the result and then
 * finishes.
 */
package org.gartalor.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import lk.bhasha.sett.R;

import org.gartalor.model.adapters.BookmarksArrayAdapter;
import org.gartalor.model.adapters.BookmarksCursorAdapter;
import org.gartalor.model.items.BookmarkItem;
import org.gartalor.model.items.NewBookmarkItem;
import org.gartalor.providers.BookmarksProviderWrapper;
import org.gartalor.providers.NewBookmarksProvider;
import org.gartalor.utils.ApplicationUtils;

public class BookmarksListActivity extends Activity {

	private static final int MENU_ADD_BOOKMARK = Menu.FIRST;
	private static final int MENU_SORT_MODE = Menu.FIRST + 1;
	
	/**
	 * Context-menu ids start ten above the options-menu ids, so the two sets never collide.
	 */
	private static final int MENU_OPEN_IN_TAB = Menu.FIRST + 10;
	private static final int MENU_COPY_URL = Menu.FIRST + 11;
	private static final int MENU_SHARE = Menu.FIRST + 12;
	
	private static final int MENU_EDIT_BOOKMARK = Menu.FIRST + 13;
	private static final int MENU_DELETE_BOOKMARK = Menu.FIRST + 14;
	
	/**
	 * Request codes for EditBookmarkActivity; onActivityResult reloads the list for either one on
	 * RESULT_OK.
	 */
	private static final int ACTIVITY_ADD_BOOKMARK = 0;
	private static final int ACTIVITY_EDIT_BOOKMARK = 1;

	private static final String DialogIMSI = "41302";
	private static final String MobitelIMSI = "41301";
	private static final String EtisalatIMSI = "41303";
	/** True when the SIM belongs to Dialog; bookmarks then come from NewBookmarksProvider. */
	public static boolean isDialog = false;
	
	private Cursor mCursor;
	private BookmarksCursorAdapter mCursorAdapter;
	private ListView mList;
	
	private BookmarksArrayAdapter mArrayAdapter;
	private ArrayList<NewBookmarkItem> mBookmarksList;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bookmarks_list_activity);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with an empty string turns a null subscriber id into the text "null", so a
		// missing id does not throw and simply selects the stock bookmarks.
		String imsi = tm.getSubscriberId()+"";
		// Being static, the flag outlives this instance and holds the value from the most recent
		// onCreate.
		isDialog = imsi.startsWith(DialogIMSI);
		
		setTitle(R.string.BookmarksListActivity_Title);	    
    	
        View emptyView = findViewById(R.id.BookmarksListActivity_EmptyTextView);
        mList = (ListView) findViewById(R.id.BookmarksListActivity_List);
        // The ListView shows this text view whenever its adapter has no rows.
        mList.setEmptyView(emptyView);
        		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				Intent result = new Intent();
				result.putExtra("EXTRA_ID_NEW_TAB",	false);
				// With isDialog set, the bookmark is looked up by the clicked position; otherwise
				// it uses the row id the cursor adapter reports. Either way, a missing bookmark
				// falls back to the "GeneralHomePage" preference, or to an empty string when that
				// is unset.
				if(isDialog){
					NewBookmarkItem item = NewBookmarksProvider.getBookmarkByPosition(position);
		        	if (item != null) {
		        		result.putExtra("EXTRA_ID_URL", item.getUrl());
		        	} else {
		        		SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(BookmarksListActivity.this);
		        		result.putExtra("EXTRA_ID_URL", preferences
							.getString("GeneralHomePage", ""));
		        	}
		        	
				}else{
					BookmarkItem item = BookmarksProviderWrapper.getStockBookmarkById(
							getContentResolver(), id);

					if (item != null) {
						result.putExtra("EXTRA_ID_URL", item.getUrl());
					} else {
						SharedPreferences preferences = PreferenceManager
								.getDefaultSharedPreferences(BookmarksListActivity.this);
						result.putExtra("EXTRA_ID_URL", preferences
								.getString("GeneralHomePage", ""));
					}					
				}

				
				// When this activity runs embedded, for example in a tab, only the parent's result
				// reaches the caller, so the result is set there.
				if (BookmarksListActivity.this.getParent() != null) {
					BookmarksListActivity.this.getParent().setResult(Activity.RESULT_OK, result);
				} else {
					BookmarksListActivity.this.setResult(Activity.RESULT_OK, result);
				}
				// The URL has already been read by position before updateBookmark runs on that
				// same position.
				if (isDialog) {
					NewBookmarksProvider.updateBookmark(position);
				}
				BookmarksListActivity.this.finish();
			}
			
		});
		
		registerForContextMenu(mList);
		
		fillData();
	}
	
	@Override
	protected void onDestroy() {
		// Only the stock path creates mCursor; with isDialog set it stays null and must not be
		// closed.
		if(!isDialog){
			
			mCursor.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Builds a fresh adapter on every call rather than refreshing the old one, then reapplies the
	 * row animation.
	 */
	private void fillData(){		
		if(isDialog){
			mBookmarksList = NewBookmarksProvider.getAllBookmarks();
			
			mArrayAdapter = new BookmarksArrayAdapter(this, R.layout.bookmark_row, mBookmarksList);
			mList.setAdapter(mArrayAdapter);
		} else{
			// Sort mode 0, the first entry in the sort dialog, applies when none has been saved.
			mCursor = BookmarksProviderWrapper.getStockBookmarks(getContentResolver(), 
					PreferenceManager.getDefaultSharedPreferences(this).getInt("BookmarksSortMode", 0));
			// Managing the cursor ties its deactivate and requery to this activity's lifecycle.
			startManagingCursor(mCursor);
			
			// The cursor's "title" and "url" columns fill the row's title and URL views, in that
			// order.
			String[] from = new String[] { "title", "url" };
			int[] to = new int[] { R.id.BookmarkRow_Title, R.id.BookmarkRow_Url };
			
			mCursorAdapter = new BookmarksCursorAdapter(this,
					R.layout.bookmark_row, mCursor, from, to, ApplicationUtils.getFaviconSizeForBookmarks(this));
			mList.setAdapter(mCursorAdapter);
		}
		
		this.setAnimation();
	}
	
	/**
	 * Each row fades in while sliding down from one row height above its slot, both over 100 ms.
	 * The 0.5 delay staggers rows by half that duration: row 0 starts at 0 ms, row 1 at 50 ms and
	 * row 2 at 100 ms.
	 */
	private void setAnimation() {
		AnimationSet set = new AnimationSet(true);
		
		Animation animation = new AlphaAnimation(0.0f, 1.0f);     
		animation.setDuration(100);      
		set.addAnimation(animation); 
		
		animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f );             
		animation.setDuration(100);      
		set.addAnimation(animation);      
		
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		mList.setLayoutAnimation(controller);
	}
	
	/**
	 * A new bookmark is opened with id and position -1 and blank fields, unlike the edit paths,
	 * which pass the selected row's real id and position.
	 */
	private void openAddBookmarkDialog() {
		Intent i = new Intent(this, EditBookmarkActivity.class);
		i.putExtra("EXTRA_ID_BOOKMARK_ID", -1l);
		i.putExtra("EXTRA_ID_BOOKMARK_TITLE", "");
		i.putExtra("EXTRA_ID_BOOKMARK_URL", "");
		i.putExtra("EXTRA_ID_BOOKMARK_POSITION", -1);
		startActivityForResult(i, ACTIVITY_ADD_BOOKMARK);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, MENU_ADD_BOOKMARK, 0, R.string.BookmarksListActivity_MenuAddBookmark).setIcon(R.drawable.ic_menu_add_bookmark);
		menu.add(0, MENU_SORT_MODE, 0, R.string.BookmarksListActivity_MenuSortMode).setIcon(R.drawable.ic_menu_sort);
		
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {			
			case MENU_ADD_BOOKMARK : {
				openAddBookmarkDialog();
				break;
			}
			case MENU_SORT_MODE : {
				changeSortMode();
				break;
			}
			default : {
				result = super.onMenuItemSelected(featureId, item);
			}
		}	
		
		return result;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The header comes from the same lookup the actions use: by position with isDialog set, by
		// row id otherwise. When nothing matches, the menu has no header.
		if(isDialog){
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;

			if (position != -1) {
				NewBookmarkItem item = NewBookmarksProvider.getBookmarkByPosition(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
				}
			}
		}else{
		
			long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
	
			if (id != -1l) {
				BookmarkItem item = BookmarksProviderWrapper.getStockBookmarkById(
						getContentResolver(), id);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
				}
			}
		}
		
		menu.add(0, MENU_OPEN_IN_TAB, 0, R.string.BookmarksListActivity_MenuOpenInTab);
		menu.add(0, MENU_COPY_URL, 0, R.string.BookmarksHistoryActivity_MenuCopyLinkUrl);
		menu.add(0, MENU_SHARE, 0, R.string.Main_MenuShareLinkUrl);
		menu.add(0, MENU_EDIT_BOOKMARK, 0, R.string.BookmarksListActivity_MenuEditBookmark);
		menu.add(0, MENU_DELETE_BOOKMARK, 0, R.string.BookmarksListActivity_MenuDeleteBookmark);
	}
	
	/**
	 * Context menu actions for bookmarks kept in NewBookmarksProvider.
	 */
	public boolean onContextItemSelected_Dialog_IMSI(MenuItem item) {
		// Reached from onContextItemSelected when isDialog is set.
		boolean result = true;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		NewBookmarkItem bookmark = NewBookmarksProvider.getBookmarkByPosition(info.position);
		
		// updateBookmark runs for every context action before the switch, including copy, share,
		// delete and unrecognised ids; the bookmark was fetched just before it.
		NewBookmarksProvider.updateBookmark(info.position);
		
		switch (item.getItemId()) {
			case MENU_OPEN_IN_TAB : {
				Intent result2 = new Intent();
				result2.putExtra("EXTRA_ID_NEW_TAB", true);

				if (bookmark != null) {
				    result2.putExtra("EXTRA_ID_URL", bookmark.getUrl());
				} else {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
					result2.putExtra("EXTRA_ID_URL", preferences.getString("GeneralHomePage", ""));
				}
				
				if (this.getParent() != null) {
					this.getParent().setResult(Activity.RESULT_OK, result2);
				} else {
					this.setResult(Activity.RESULT_OK, result2);
				}
				
				this.finish();
				
				break;
			}
			case MENU_COPY_URL : {
				if (bookmark != null) {
					ApplicationUtils.copyTextToClipboard(this, bookmark.getUrl(), getString(R.string.Commons_UrlCopyToastMessage));
				}
				break;
			}
			case MENU_SHARE : {
				if (bookmark != null) {
					ApplicationUtils.sharePage(this, bookmark.getTitle(), bookmark.getUrl());
				}
				break;
			}
			case MENU_EDIT_BOOKMARK : {
				if (bookmark != null) {
					Intent i = new Intent(this, EditBookmarkActivity.class);
					i.putExtra("EXTRA_ID_BOOKMARK_ID", info.id);
					i.putExtra("EXTRA_ID_BOOKMARK_TITLE", bookmark.getTitle());
					i.putExtra("EXTRA_ID_BOOKMARK_URL", bookmark.getUrl());
					i.putExtra("EXTRA_ID_BOOKMARK_POSITION", info.position);
					startActivityForResult(i, ACTIVITY_EDIT_BOOKMARK);
				}
				break;
			}
			case MENU_DELETE_BOOKMARK : {
				// The list is rebuilt at once so the rows shown match the provider again, since
				// later clicks and menus look bookmarks up by position.
				NewBookmarksProvider.deleteBookmark(info.position);
				fillData();
				break;
			}
			default : {
				result = super.onContextItemSelected(item);
			}
		}	
		
		return result;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result;
		
		// With isDialog set, bookmarks are addressed by position; this branch uses the row id from
		// the cursor instead.
		if(isDialog){
			result = onContextItemSelected_Dialog_IMSI(item);
		}else{
		
			result = true;
			
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			BookmarkItem bookmark = BookmarksProviderWrapper.getStockBookmarkById(
					getContentResolver(), info.id);
	
			switch (item.getItemId()) {
				case MENU_OPEN_IN_TAB : {
					Intent result2 = new Intent();
					result2.putExtra("EXTRA_ID_NEW_TAB", true);
	
					if (bookmark != null) {
					    result2.putExtra("EXTRA_ID_URL", bookmark.getUrl());
					} else {
						SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
						result2.putExtra("EXTRA_ID_URL", preferences.getString("GeneralHomePage", ""));
					}
					
					if (this.getParent() != null) {
						this.getParent().setResult(Activity.RESULT_OK, result2);
					} else {
						this.setResult(Activity.RESULT_OK, result2);
					}
					
					this.finish();
					
					break;
				}
				case MENU_COPY_URL : {
					if (bookmark != null) {
						ApplicationUtils.copyTextToClipboard(this, bookmark.getUrl(), getString(R.string.Commons_UrlCopyToastMessage));
					}
					break;
				}
				case MENU_SHARE : {
					if (bookmark != null) {
						ApplicationUtils.sharePage(this, bookmark.getTitle(), bookmark.getUrl());
					}
					break;
				}
				case MENU_EDIT_BOOKMARK : {
					if (bookmark != null) {
						Intent i = new Intent(this, EditBookmarkActivity.class);
						i.putExtra("EXTRA_ID_BOOKMARK_ID", info.id);
						i.putExtra("EXTRA_ID_BOOKMARK_TITLE", bookmark.getTitle());
						i.putExtra("EXTRA_ID_BOOKMARK_URL", bookmark.getUrl());
						i.putExtra("EXTRA_ID_BOOKMARK_POSITION", info.position);
						startActivityForResult(i, ACTIVITY_EDIT_BOOKMARK);
					}
					break;
				}
				case MENU_DELETE_BOOKMARK : {
					// fillData runs a fresh query, so the deleted row disappears from the list.
					BookmarksProviderWrapper.deleteStockBookmark(getContentResolver(), info.id);
					fillData();
					break;
				}
				default : {
					result = super.onContextItemSelected(item);
				}
			}
		
		}
		return result;
	}

	/**
	 * which is the index chosen in the sort dialog: 0 for most used, 1 for alphabetical, 2 for
	 * recent. With isDialog set it goes to NewBookmarksProvider; otherwise it is saved as
	 * "BookmarksSortMode", which fillData reads back.
	 */
	private void doChangeSortMode(int which) {

		if(isDialog){
			NewBookmarksProvider.sortBookmarks(which);
		}else{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			editor.putInt("BookmarksSortMode", which);
			editor.commit();
		}
		
		
		fillData();
	}
	
	/**
	 * Opens a single-choice dialog with the current mode preselected. Picking an entry applies it
	 * and dismisses the dialog, while Cancel or back leaves the mode unchanged.
	 */
	private void changeSortMode() {
		int sortMode;
		if(isDialog){
			sortMode = NewBookmarksProvider.getCurrentSortMode();
		}else{
			sortMode = PreferenceManager.getDefaultSharedPreferences(
				BookmarksListActivity.this).getInt(
						"BookmarksSortMode",
						0);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(getResources().getString(
				R.string.BookmarksListActivity_MenuSortMode));
		builder.setSingleChoiceItems(new String[] {
				getResources().getString(
						R.string.BookmarksListActivity_MostUsedSortMode),
				getResources().getString(
						R.string.BookmarksListActivity_AlphaSortMode),
				getResources().getString(
						R.string.BookmarksListActivity_RecentSortMode) },
				sortMode, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doChangeSortMode(which);
						dialog.dismiss();
					}
				});

		builder.setCancelable(true);
		builder.setNegativeButton(R.string.Commons_Cancel, null);

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Add and edit both reload the list only on RESULT_OK, so a cancelled edit leaves it as it
		// was.
		switch (requestCode) {
			case ACTIVITY_ADD_BOOKMARK : {
				if (resultCode == RESULT_OK) {
					fillData();				
				}
				break;
			}
			case ACTIVITY_EDIT_BOOKMARK : {
				if (resultCode == RESULT_OK) {
					fillData();				
				}
				break;
			}
		}
	}
}
