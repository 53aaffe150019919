/*
 * Holds one bookmark's title and URL, which are set only by the constructor and read through the
 * getters.
 */
package org.gartalor.model.items;

/**
 * A bookmark: its title and URL.
 */
public class BookmarkItem {

	private String mTitle;
	private String mUrl;

	public BookmarkItem(String title, String url) {
		mTitle = title;
		mUrl = url;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUrl() {
		return mUrl;
	}
}
