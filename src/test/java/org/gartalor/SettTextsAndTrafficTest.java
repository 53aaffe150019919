/*
 * Covers three separate parts that share no setup. SettRenderingEngine checks its context's
 * package name: for this app it hands text through the UnicodeMapping stub unchanged and shows
 * nothing, and for any other package it shows a no-licence dialog naming that package. SettWords
 * keeps the chosen language in settings and loads that language's texts from an asset into static
 * lookups. TrafficSnapshot reads the device totals and the per-uid counts from TrafficStats.
 */
package org.gartalor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.net.TrafficStats;

import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.util.TextViewPlus;

import org.gartalor.service.SettWords;
import org.gartalor.traffic.TrafficSnapshot;
import org.gartalor.traffic.TrafficRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTrafficStats;

/** SETT rendering and its licence check, the language texts, the traffic snapshot. */
@RunWith(RobolectricTestRunner.class)
public class SettTextsAndTrafficTest {

	private Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settRenderingForThisPackageAndNoLicenseForAnother() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// The UnicodeMapping stub returns its input, so the expected result is the same escaped
		// text.
		assertEquals("\u0dc3\u0dd2\u0d82\u0dc4\u0dbd", new SettRenderingEngine(activity).getSettString("\u0dc3\u0dd2\u0d82\u0dc4\u0dbd"));
		// The package check passed, so no dialog has been shown yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Dialog dialog = SettRenderingEngine.createDialog(activity, "\u0dc3\u0dd2\u0d82\u0dc4\u0dbd");
		dialog.show();
		// createDialog puts the text in a TextViewPlus as the dialog's view.
		TextViewPlus message = (TextViewPlus) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals("\u0dc3\u0dd2\u0d82\u0dc4\u0dbd", message.getText().toString());

		// Only the package name differs from the activity's, so the licence check alone decides
		// the outcome.
		ContextWrapper other = new ContextWrapper(activity) {
			@Override
			public String getPackageName() {
				return "com.example.other";
			}
		};
		// The constructor by itself raises the no-licence dialog.
		new SettRenderingEngine(other);
		assertEquals("No license for SETT Rendering!", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("(com.example.other)"));
	}

	@Test
	public void chosenLanguageTextsLoadFromItsAsset() {
		// The language set through one instance is read back by another, so the choice lives in
		// settings, not in the object.
		new SettWords(app).setLanguageFromSettings(SettWords.LANGUAGE_TAMIL);
		new SettWords(app).getLanguageFromSettings();
		// Once the language is read, the static get and getArray serve texts from that language's
		// asset.
		assertEquals(SettWords.TAMIL, SettWords.getLanguageString());
		assertEquals("\u0bb9\u0bbf\u0bb0\u0bc1 \u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bbf\u0b95\u0bb3\u0bcd", SettWords.get("HIRU_NEWS"));
		assertArrayEquals(new String[] { "\u0ba4\u0bbf\u0bb0\u0bc1", "\u0ba4\u0bbf\u0bb0\u0bc1\u0bae\u0ba4\u0bbf", "\u0b9a\u0bc6\u0bb2\u0bcd\u0bb5\u0bbf" },
				SettWords.getArray("TITLES_USER"));
	}

	@Test
	public void snapshotHoldsTheDeviceAndThisAppsCounts() {
		// Totals set on the shadow become the device's tx and rx.
		ShadowTrafficStats.setTotalTxBytes(1000);
		ShadowTrafficStats.setTotalRxBytes(2500);
		TrafficSnapshot snapshot = new TrafficSnapshot(app);
		assertEquals(1000, snapshot.device.tx);
		assertEquals(2500, snapshot.device.rx);

		int uid = app.getApplicationInfo().uid;
		// Only this app's uid is in the map.
		assertEquals(1, snapshot.apps.size());
		TrafficRecord own = snapshot.apps.get(uid);
		assertEquals("lk.bhasha.sett", own.tag);
		// The per-uid counts are not set here, so they are compared with what TrafficStats returns
		// for the same uid.
		assertEquals(TrafficStats.getUidTxBytes(uid), own.tx);
		assertEquals(TrafficStats.getUidRxBytes(uid), own.rx);
	}
}
