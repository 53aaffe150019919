package org.gartalor.model.items;

/**
 * A page shown on the start page: its title and URL.
 */
public class HistoryItem {

	private String mTitle;
	private String mUrl;

	public HistoryItem(String title, String url) {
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
