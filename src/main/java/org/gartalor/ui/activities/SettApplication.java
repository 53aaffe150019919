/*
 * Runs before any activity. It hands NewBookmarksProvider this context and builds the screenshot
 * cache that MainActivity writes and the start page reads, both reaching it through
 * getApplication.
 */
package org.gartalor.ui.activities;

import android.app.Application;
import android.content.Context;

import java.io.File;

import org.gartalor.providers.NewBookmarksProvider;

import uk.co.senab.bitmapcache.BitmapLruCache;

public class SettApplication extends Application {

	private BitmapLruCache mCache;

	@Override
	public void onCreate() {
		super.onCreate();
		NewBookmarksProvider.context = this;

		// The memory cache is sized from the heap, and the disk cache lives in a screenshots
		// folder under the app's cache directory.
		mCache = new BitmapLruCache.Builder(this)
				.setMemoryCacheEnabled(true)
				.setMemoryCacheMaxSizeUsingHeapSize()
				.setDiskCacheEnabled(true)
				.setDiskCacheLocation(new File(getCacheDir(), "screenshots"))
				.build();
	}

	public static SettApplication getApplication(Context context) {
		return (SettApplication) context.getApplicationContext();
	}

	/**
	 * @return the cache of page screenshots, keyed by the page's URL.
	 */
	public BitmapLruCache getBitmapCache() {
		return mCache;
	}
}
