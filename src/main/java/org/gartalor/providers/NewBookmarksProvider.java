package org.gartalor.providers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.gartalor.model.items.NewBookmarkItem;

/**
 * Static bookmark store backed by a UTF-8 text file under the app files dir, one
 * "title,url,usedTime,views" line per bookmark, cached in memory after the first read.
 */
public class NewBookmarksProvider {

	/**
	 * Must be set before the first call that needs baseDir, because getFilesPath reads the files
	 * dir from it.
	 */
	public static Context context;
	public static String baseDir = null;

	// default bookmark details
	private static final String defaultBookmarkTitle1 = "Dialog";
	private static final String defaultBookmarkUrl1 = "http://www.dialog.lk/";
	private static final String defaultBookmarkTitle2 = "\u0db4\u0dd4\u0dc0\u0dad\u0dca \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bbf";
	private static final String defaultBookmarkUrl2 = "http://news.example/";
	private static final String defaultBookmarkTitle3 = "Google";
	private static final String defaultBookmarkUrl3 = "http://www.google.lk/";
	private static final String defaultBookmarkTitle4 = "Facebook";
	private static final String defaultBookmarkUrl4 = "https://www.facebook.com/";
	private static final String defaultBookmarkTitle5 = "\u0dc0\u0dd2\u0d9a\u0dd2\u0db4\u0dd3\u0da9\u0dd2\u0dba\u0dcf";
	private static final String defaultBookmarkUrl5 = "http://si.wikipedia.org/";
	private static final String defaultBookmarkTitle6 = "\u0bb5\u0bbf\u0b95\u0bcd\u0b95\u0bbf\u0baa\u0bc0\u0b9f\u0bbf\u0baf\u0bbe";
	private static final String defaultBookmarkUrl6 = "http://ta.wikipedia.org/";

	private static ArrayList<NewBookmarkItem> currentBookmarks;
	private static boolean currentBookmarksValid = false; // tells whether the
															// arrayList
															// currentBookmarks
															// is loaded into
															// memory or
															// whether is
															// outdated
															// (deleted ...)
	private static int currentSortMode = 0; // 0->mostvisited 1->alphabetical
											// 2-> mostrecent

	public static ArrayList<NewBookmarkItem> getAllBookmarks() {

		ArrayList<NewBookmarkItem> bookmarks;
		// The cached list itself is returned, not a copy, so callers that modify it change the
		// cache directly.
		if (currentBookmarksValid)
			bookmarks = currentBookmarks;
		else {
			bookmarks = new ArrayList<NewBookmarkItem>();
			if (baseDir == null) {
				baseDir = getFilesPath();
			}

			// path for the bookmarks' file and sortMode file
			String bookmarksFilePath = baseDir + File.separator
					+ "SETT_Browser/bookmarks.txt";
			String sortModeFilePath = baseDir + File.separator
					+ "SETT_Browser/sortmode.txt";

			File bookmarksFile = new File(bookmarksFilePath);
			File sortModeFile = new File(sortModeFilePath);
			BufferedReader br;

			try {
				// We have to create the bookmarks file if it is not existing
				if (!bookmarksFile.isFile()) {
					// we haven't got bookmarks file so generate default one
					// and create file
					generateBookmarksFile();
				}
				// Runs after the bookmarks file check, which creates the folder when it is
				// missing; createNewFile does not create parent folders.
				if (!sortModeFile.isFile()) {
					// create sort mode file if it doesn't exist
					sortModeFile.createNewFile();
				}

				// read current sortMode to the variable currentSortMode
				try {
					br = new BufferedReader(new FileReader(sortModeFile));
					// An empty sort mode file yields a null line; parseInt then throws after the
					// reader is closed, the error is swallowed and currentSortMode keeps its value
					// (0 at start).
					String sortModeLine = br.readLine();
					br.close();
					currentSortMode = Integer.parseInt(sortModeLine);

				} catch (Exception e) {

				}

				// if the bookmark list has been generated and validated
				// by generateBookmarksFile we return the version
				// loaded into memory.
				if (currentBookmarksValid)
					return currentBookmarks;

				// Read as UTF-8 to match the encoding used by the writers.
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(bookmarksFile), "UTF8"));
				String line = br.readLine();
				while (line != null) {
					// Split on the last three commas only: the last two fields are the used time
					// and the views, the one before them the URL, and all before that the title,
					// which may hold commas.
					String[] bookmarkAttributes = line.split(",(?=([^,]*,){0,2}[^,]*$)");
					// A line of the wrong format is skipped, so the bookmarks after it are still
					// read and are not lost on the next write.
					if (bookmarkAttributes.length >= 4)
						try {
							bookmarks.add(new NewBookmarkItem(
									bookmarkAttributes[0], bookmarkAttributes[1],
									Long.parseLong(bookmarkAttributes[2]), Integer
											.parseInt(bookmarkAttributes[3])));
						} catch (NumberFormatException e) {
							// wrong format
						}

					line = br.readLine();
				}

				br.close();

			} catch (Exception e) {

			}

			// Also reached after an I/O error, so whatever was read before the error is cached as
			// the valid list.
			currentBookmarks = bookmarks;
			currentBookmarksValid = true;

		}

		return bookmarks;
	}

	/**
	 * Builds six default bookmarks with the current time and zero views and caches them as valid,
	 * so getAllBookmarks returns them without reading the file back.
	 */
	private static void generateBookmarksFile() {

		ArrayList<NewBookmarkItem> bookmarks = new ArrayList<NewBookmarkItem>();

		// Milliseconds since the epoch; the same stamp is shared by all defaults, so a most recent
		// sort keeps their insertion order.
		long time = new Date().getTime();

		// insert predefined values as initial bookmarks
		bookmarks.add(new NewBookmarkItem(defaultBookmarkTitle1,
				defaultBookmarkUrl1, time, 0));
		bookmarks.add(new NewBookmarkItem(defaultBookmarkTitle2,
				defaultBookmarkUrl2, time, 0));
		bookmarks.add(new NewBookmarkItem(defaultBookmarkTitle3,
				defaultBookmarkUrl3, time, 0));
		bookmarks.add(new NewBookmarkItem(defaultBookmarkTitle4,
				defaultBookmarkUrl4, time, 0));
		bookmarks.add(new NewBookmarkItem(defaultBookmarkTitle5,
				defaultBookmarkUrl5, time, 0));
		bookmarks.add(new NewBookmarkItem(defaultBookmarkTitle6,
				defaultBookmarkUrl6, time, 0));

		currentBookmarks = bookmarks;
		currentBookmarksValid = true;
		writeListToFile(bookmarks);

	}

	/**
	 * Re-sorts, rewrites the file and stores the mode: 0 most visited, 2 most recent, any other
	 * value alphabetical, and that other value is saved as given.
	 */
	public static void sortBookmarks(int sortMode) {

		ArrayList<NewBookmarkItem> bookmarks = getAllBookmarks();

		NewBookmarkItem[] newSortedArray;
		switch (sortMode) {
		case 0:
			// sort according to number of views
			newSortedArray = sortBookmarksMostVisited(bookmarks);
			break;
		case 2:
			// sort according to timeStamp
			newSortedArray = sortBookmarksMostRecent(bookmarks);
			break;
		default:
			// sort according to title
			newSortedArray = sortBookmarksAlphabetical(bookmarks);
			break;
		}

		// An empty list gives a null array, which writeArrayToFile treats as "clear the file",
		// and which stays an empty list here.
		writeArrayToFile(newSortedArray);
		currentSortMode = sortMode;
		writeCurrentSortMode();

		currentBookmarks = newSortedArray == null ? new ArrayList<NewBookmarkItem>()
				: new ArrayList<NewBookmarkItem>(Arrays.asList(newSortedArray));
		currentBookmarksValid = true;

	}

	// use insertion sort to sort bookmarks in alphabetical order
	private static NewBookmarkItem[] sortBookmarksAlphabetical(
			ArrayList<NewBookmarkItem> bookmarks) {

		// Stable insertion sort: titles equal ignoring case keep their list order, e.g.
		// "b","A","a" becomes "A","a","b". Returns null for a null or empty list.
		NewBookmarkItem[] sortedArray = null;

		if (bookmarks != null) {
			int bookmarksCount = bookmarks.size();
			if (bookmarksCount > 0) {
				sortedArray = new NewBookmarkItem[bookmarksCount];
				sortedArray[0] = bookmarks.get(0);

				for (int i = 1; i < bookmarksCount; i++) {
					// currently to be inserted value
					NewBookmarkItem currentElement = bookmarks.get(i);
					int j = i - 1; // iteration for comparing with
									// previously sorted array
					while ((j >= 0)
							&& (sortedArray[j].getTitle().compareToIgnoreCase(
									currentElement.getTitle()) > 0)) {
						sortedArray[j + 1] = sortedArray[j];
						j--;
					}
					sortedArray[j + 1] = currentElement;
				}

			}
		}

		return sortedArray;
	}

	// insertion sort for sorting by most recent first
	private static NewBookmarkItem[] sortBookmarksMostRecent(
			ArrayList<NewBookmarkItem> bookmarks) {

		// Newest first; the strict comparison keeps equal times in their list order.
		NewBookmarkItem[] sortedArray = null;

		if (bookmarks != null) {
			int bookmarksCount = bookmarks.size();
			if (bookmarksCount > 0) {
				sortedArray = new NewBookmarkItem[bookmarksCount];
				sortedArray[0] = bookmarks.get(0);

				for (int i = 1; i < bookmarksCount; i++) {
					// currently to be inserted value
					NewBookmarkItem currentElement = bookmarks.get(i);
					int j = i - 1; // iteration for comparing with
									// previously sorted array
					while ((j >= 0)
							&& (sortedArray[j].getUsedTime() < currentElement
									.getUsedTime())) {
						sortedArray[j + 1] = sortedArray[j];
						j--;
					}
					sortedArray[j + 1] = currentElement;
				}

			}
		}

		return sortedArray;
	}

	// insertion sort for sorting by most visited first
	private static NewBookmarkItem[] sortBookmarksMostVisited(
			ArrayList<NewBookmarkItem> bookmarks) {

		// Most views first; the strict comparison keeps equal counts in their list order.
		NewBookmarkItem[] sortedArray = null;

		if (bookmarks != null) {
			int bookmarksCount = bookmarks.size();
			if (bookmarksCount > 0) {
				sortedArray = new NewBookmarkItem[bookmarksCount];
				sortedArray[0] = bookmarks.get(0);

				for (int i = 1; i < bookmarksCount; i++) {
					// currently to be inserted value
					NewBookmarkItem currentElement = bookmarks.get(i);
					int j = i - 1; // iteration for comparing with
									// previously sorted array
					while ((j >= 0)
							&& (sortedArray[j].getNumberOfViews() < currentElement
									.getNumberOfViews())) {
						sortedArray[j + 1] = sortedArray[j];
						j--;
					}
					sortedArray[j + 1] = currentElement;
				}

			}
		}

		return sortedArray;
	}

	// return the bookmars list with limit
	public static List<NewBookmarkItem> getBookmarksWithLimit(int limit) {

		// The limit must be zero or more. With 6 bookmarks and limit 4, the result is a subList
		// view of the first 4 backed by the cached list.
		ArrayList<NewBookmarkItem> bookmarks = getAllBookmarks();

		// if we got the bookmark list and it contains reqested no. of bookmarks
		// we return the subarray containing up to limit bookmarks
		// else we just return the whole array (bookmarks count <= limit) or
		// null (if bookmarks is null).
		return (bookmarks != null && bookmarks.size() > limit) ? bookmarks
				.subList(0, limit) : bookmarks;

	}

	// return the bookmark at particular position.
	// returns null if position >= number of bookmarks
	public static NewBookmarkItem getBookmarkByPosition(int pos) {

		ArrayList<NewBookmarkItem> bookmarks = getAllBookmarks();

		// A negative position is not guarded and makes get throw.
		return (bookmarks != null && bookmarks.size() > pos) ? bookmarks
				.get(pos) : null;

	}

	/**
	 * Removes from the cached list itself; removing the last bookmark makes writeListToFile clear
	 * the file. An out-of-range position does nothing.
	 */
	public static void deleteBookmark(int pos) {

		// if there is any bookmarks so far
		ArrayList<NewBookmarkItem> bookmarks = getAllBookmarks();
		if (bookmarks != null) {
			int n = bookmarks.size();

			if (n > pos) {
				bookmarks.remove(pos);
				writeListToFile(bookmarks);
			}

		}
	}

	public static void deleteAllBookmarks() {
		// we empty the bookmarks file by overwriting the whole file with
		// nothing
		if (baseDir == null) {
			baseDir = getFilesPath();
		}

		String bookmarksFilePath = baseDir + File.separator
				+ "SETT_Browser/bookmarks.txt";
		File bookmarksFile = new File(bookmarksFilePath);

		try {
			if (!bookmarksFile.isFile()) {
				// if file doesn't exist we create one.
				File browserFolder = new File(baseDir + File.separator
						+ "SETT_Browser");
				browserFolder.mkdir();

				bookmarksFile.createNewFile();
			}

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(bookmarksFile), "UTF8"));

			bw.write(new String());// overwrites any content inside the file
			bw.flush();
			bw.close();

		} catch (Exception e) {

		}
		// Empties the cached list in place, so lists earlier returned by getAllBookmarks empty
		// too; the valid flag stays set. Before the first read there is no list yet.
		if (currentBookmarks != null)
			currentBookmarks.removeAll(currentBookmarks);

	}

	// increase the number of views of a bookmark
	public static void updateBookmark(int position) {

		ArrayList<NewBookmarkItem> bookmarks = getAllBookmarks();

		if (bookmarks != null) {

			int numberOfBookmarks = bookmarks.size();
			if (numberOfBookmarks > position) {
				NewBookmarkItem bookmark = bookmarks.get(position);

				// create temporay variable and assign the values of old
				// bookmarks title and url
				String tempTitle = bookmark.getTitle();
				String tempUrl = bookmark.getUrl();
				long tempUsedTime = new Date().getTime();
				// Each use adds one view and stamps the current time; the entry keeps its index
				// and the list is not re-sorted.
				int tempNumberOfViews = bookmark.getNumberOfViews() + 1;

				NewBookmarkItem newBookmark = new NewBookmarkItem(tempTitle,
						tempUrl, tempUsedTime, tempNumberOfViews);

				bookmarks.remove(position);
				bookmarks.add(position, newBookmark);

				writeListToFile(bookmarks);

			}

		}

	}

	/**
	 * Rewrites the whole file from the array in order; a null or empty array clears the file
	 * instead. I/O errors are ignored and the cache is left to the caller.
	 */
	private static void writeArrayToFile(NewBookmarkItem[] bookmarksArray) {

		if (bookmarksArray != null && bookmarksArray.length != 0) {
			BufferedWriter bw;

			if (baseDir == null) {
				baseDir = getFilesPath();
			}

			String bookmarksFilePath = baseDir + File.separator
					+ "SETT_Browser/bookmarks.txt";
			File bookmarksFile = new File(bookmarksFilePath);

			try {

				if (!bookmarksFile.isFile()) {
					File browserFolder = new File(baseDir + File.separator
							+ "SETT_Browser");
					browserFolder.mkdir();

					bookmarksFile.createNewFile();
				}

				// FileOutputStream opened without append already truncates the file, so the empty
				// write that follows adds nothing.
				bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(bookmarksFile), "UTF8"));

				bw.write(new String());// overwrites any content inside the file
				bw.flush();
				// iterate through the array and write results in the file
				for (NewBookmarkItem newBookmark : bookmarksArray) {

					// This line format must match the split and parse in getAllBookmarks.
					String entry = newBookmark.getTitle() + ","
							+ newBookmark.getUrl() + ","
							+ newBookmark.getUsedTime() + ","
							+ newBookmark.getNumberOfViews();

					bw.write(entry);
					bw.newLine();
					bw.flush();

				}

				bw.close();

			} catch (IOException e) {

			}
		}

		else {
			deleteAllBookmarks();
			// all items are removed thus we have to remove all lines

		}

	}

	// write the newly update bookmarks list to the txt file
	private static void writeListToFile(ArrayList<NewBookmarkItem> newlist) {

		// Same as writeArrayToFile but for a list; callers pass the cached list, so file and cache
		// match afterwards.
		if (newlist != null && newlist.size() != 0) {
			BufferedWriter bw;

			if (baseDir == null) {
				baseDir = getFilesPath();
			}

			String bookmarksFilePath = baseDir + File.separator
					+ "SETT_Browser/bookmarks.txt";
			File bookmarksFile = new File(bookmarksFilePath);

			try {

				if (!bookmarksFile.isFile()) {
					File browserFolder = new File(baseDir + File.separator
							+ "SETT_Browser");
					browserFolder.mkdir();

					bookmarksFile.createNewFile();
				}

				bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(bookmarksFile), "UTF8"));

				bw.write(new String());// overwrites any content inside the file
				bw.flush();
				// iterate through the arrayList and write results in the file
				for (NewBookmarkItem newBookmark : newlist) {

					String entry = newBookmark.getTitle() + ","
							+ newBookmark.getUrl() + ","
							+ newBookmark.getUsedTime() + ","
							+ newBookmark.getNumberOfViews();

					bw.write(entry);
					bw.newLine();
					bw.flush();

				}

				bw.close();

			} catch (IOException e) {

			}
		}

		else {
			deleteAllBookmarks();
			// all items are removed thus we have to remove all lines

		}

	}

	/**
	 * Views come before time here. Assumes the stored list already follows the current sort mode
	 * and inserts the new bookmark where that mode puts it.
	 */
	public static void addBookmark(String title, String url, int numberOfViews,
			long usedTime) {

		NewBookmarkItem bookmark = new NewBookmarkItem(title, url, usedTime,
				numberOfViews);
		ArrayList<NewBookmarkItem> bookmarks = getAllBookmarks();
		NewBookmarkItem[] newArray;

		if (bookmarks == null) {
			newArray = new NewBookmarkItem[1];
			newArray[0] = bookmark;

		} else {
			int size = bookmarks.size();
			int i = 0;
			newArray = new NewBookmarkItem[size + 1];

			// The new bookmark goes before the first entry whose views are not greater, so it
			// lands ahead of ties: views 5,3,3,1 plus a new 3 gives index 1.
			if (currentSortMode == 0) {
				// find correct insert position. insert bookmark into newArray
				// at that position.
				// remaining bookmarks need to be put after inserted bookmark
				while (i < size) {
					NewBookmarkItem currentBookmark = bookmarks.get(i);

					// as long as the current bookmark has more views than the
					// new one we keep it before the new bookmark
					if (currentBookmark.getNumberOfViews() > bookmark
							.getNumberOfViews()) {
						newArray[i] = currentBookmark;
						i++;
					}

					else
						break; // we have found the position in which we should
								// insert the new bookmark
				}

			} else if (currentSortMode == 2) {
				// find correct insert position. insert bookmark into newArray
				// at that position.
				// remaining bookmarks need to be put after inserted bookmark
				while (i < size) {
					NewBookmarkItem currentBookmark = bookmarks.get(i);
					// Newest first; a new bookmark with an equal time goes ahead of the existing
					// one.
					if (currentBookmark.getUsedTime() > bookmark.getUsedTime()) {
						newArray[i] = currentBookmark;
						i++;
					}

					else
						break; // we have found the position in which we should
								// insert the new bookmark
				}

			} else {
				// find correct insert position. insert bookmark into newArray
				// at that position.
				// remaining bookmarks need to be put after inserted bookmark
				while (i < size) {
					NewBookmarkItem currentBookmark = bookmarks.get(i);
					// The new bookmark goes before the first title not less than its own, ignoring
					// case, so it precedes equal titles.
					if (currentBookmark.getTitle().compareToIgnoreCase(
							bookmark.getTitle()) < 0) {
						// bookmarks order will be preserved
						newArray[i] = currentBookmark;
						i++;
					}

					else
						break; // we have found the position in which we should
								// insert the new bookmark
				}

			}

			// now i contains the position in which we insert the bookmark
			// into the new array
			// insert the bookmark into correct position in newArray
			newArray[i] = bookmark;

			// insert the other elements into newArray
			for (int j = i + 1; j <= size; j++) {
				// The new array has size + 1 slots, so entries after the insert point move one
				// slot right.
				newArray[j] = bookmarks.get(j - 1);

			}

		}

		// write the newly generated bookmarks array to file.
		writeArrayToFile(newArray);

		// update the value currentBookmarks to hold the newly updated list of
		// bookmarks
		currentBookmarks = new ArrayList<NewBookmarkItem>(
				Arrays.asList(newArray));
		currentBookmarksValid = true;

	}

	/**
	 * Keeps the stored view count and ignores the numberOfViews argument; an out-of-range position
	 * falls back to addBookmark.
	 */
	public static void editBookmark(int pos, String title, String url,
			int numberOfViews, long usedTime) {

		ArrayList<NewBookmarkItem> bookmarks = getAllBookmarks();

		if (bookmarks == null || bookmarks.size() <= pos)
			// if the bookmarks file was corrupted by someone else or
			// bookmarks have been deleted since user requested edit operation
			addBookmark(title, url, numberOfViews, usedTime);

		else {
			// create a bookmark item and insert into the list at given
			// position.
			NewBookmarkItem bookmark = new NewBookmarkItem(title, url,
					usedTime, bookmarks.get(pos).getNumberOfViews());

			bookmarks.remove(pos);
			bookmarks.add(pos, bookmark);

			// sort the list according to the current sortMode
			NewBookmarkItem[] newArray;
			switch (currentSortMode) {
			case 0:
				// sort according to number of views
				newArray = sortBookmarksMostVisited(bookmarks);
				break;
			case 2:
				// sort according to timeStamp
				newArray = sortBookmarksMostRecent(bookmarks);
				break;
			default:
				// sort according to title
				newArray = sortBookmarksAlphabetical(bookmarks);
				break;
			}

			// The file and the cached list both get the sorted order.
			writeArrayToFile(newArray);
			currentBookmarks = new ArrayList<NewBookmarkItem>(Arrays.asList(newArray));

		}

	}

	private static void writeCurrentSortMode() {

		// initialize the filepath for the sortmode file
		if (baseDir == null) {
			baseDir = getFilesPath();
		}

		String sortModeFilePath = baseDir + File.separator
				+ "SETT_Browser/sortmode.txt";
		File sortModeFile = new File(sortModeFilePath);
		BufferedWriter bw;

		try {
			// We have to create the sort mode file if it is not existing
			if (!sortModeFile.isFile()) {
				File browserFolder = new File(baseDir + File.separator
						+ "SETT_Browser");
				browserFolder.mkdir();

				sortModeFile.createNewFile();
			}

			bw = new BufferedWriter(new FileWriter(sortModeFile));
			// Written as plain decimal digits so getAllBookmarks can read it back with parseInt.
			bw.write(String.valueOf(currentSortMode));
			bw.close();

		} catch (IOException e) {

		}

	}

	public static int getCurrentSortMode() {

		return currentSortMode;

	}

	// application specific files dir, in which the bookmarks files reside
	private static String getFilesPath() {

		// Needs context to be non-null.
		String newPath = context.getFilesDir().getAbsolutePath();
		Log.d("NewBookmarksProvider", "New Path=" + newPath);
		return newPath;

	}

}
