/*
 * The device's part, done for the start example and the tests: what installing the app on a
 * phone with a SIM gives it (the browser's bookmarks provider, the manifest's permissions, the
 * SIM's subscriber id), Google Play services on the device, and the licence server stand-in that
 * the app is pointed at.
 */
package org.gartalor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Device {

	/**
	 * Sets up the device with a SIM of the given subscriber id, and starts the licence server that
	 * the app's "RegistrationUrl" preference points at.
	 */
	public static LicenceServer setUp(String subscriberId) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(BrowserBookmarksProvider.class, "browser");

		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(subscriberId);

		LicenceServer server = new LicenceServer();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("RegistrationUrl", server.getUrl()).commit();
		return server;
	}

	public static void installPlayServices() {
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	/**
	 * Runs the main looper, while background tasks go on, until the condition holds.
	 */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
