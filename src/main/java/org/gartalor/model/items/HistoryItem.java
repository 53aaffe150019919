/*
 * Adds nothing to BookmarkItem; MainActivity fills its start page grid with these.
 */
package org.gartalor.model.items;

/**
 * A page shown on the start page: a title and URL, held as a bookmark holds them.
 */
public class HistoryItem extends BookmarkItem {

	public HistoryItem(String title, String url) {
		super(title, url);
	}
}
