/*
 * Stateless static helpers for bookmark icons, the clipboard and sharing, each working only
 * through the context or activity passed in.
 */
package org.gartalor.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import lk.bhasha.sett.R;

public class ApplicationUtils {

	/**
	 * @return the size in pixels of a bookmark's favicon on this screen.
	 */
	public static int getFaviconSizeForBookmarks(Context context) {
		// 16 density-independent pixels, rounded: a density of 1.5 gives 24, and 2.625 gives 42.
		return Math.round(16 * context.getResources().getDisplayMetrics().density);
	}

	public static void copyTextToClipboard(Context context, String text, String toastMessage) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text serves as both the clip's label and its content.
		clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
		Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
	}

	public static void sharePage(Activity activity, String title, String url) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		// The page title goes as the subject and the URL as the text, for any app that takes plain
		// text.
		activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.Main_MenuShareLinkUrl)));
	}
}
