package org.gartalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.net.ServerSocket;

import lk.bhasha.sdk.RegistrationManager;
import lk.bhasha.sett.R;

import org.gartalor.host.Device;
import org.gartalor.host.LicenceServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Registration with the licence server and with GCM. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationManagerTest {

	/**
	 * A new server for each test, whose lastRecord holds the record decrypted from the latest
	 * POST.
	 */
	private LicenceServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = Device.setUp(Support.DIALOG_SIM);
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void deviceRecordReachesTheServerWhoseRefusalShows() throws Exception {
		RegistrationManager manager = new RegistrationManager(activity, activity, "sender", server.getUrl(), R.drawable.icon);
		manager.registerOnserver();

		AlertDialog refusal = Support.awaitRefusal();
		// The title is the reply's msg_title, so the dialog shows what the server sent.
		assertEquals("No licence", String.valueOf(shadowOf(refusal).getTitle()));
		assertEquals("lk.bhasha.sett", server.lastRecord.getString("pkg"));
		// imsi carries the SIM subscriber id that Device.setUp gave the device.
		assertEquals(Support.DIALOG_SIM, server.lastRecord.getString("imsi"));
		assertFalse(manager.isShouldShowAds());
	}

	@Test
	public void noReadableReplyTurnsBothAdFlagsOn() throws Exception {
		// Binding port 0 and closing at once gives a local port that refuses connections.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		RegistrationManager manager = new RegistrationManager(activity, activity, "sender",
				"http://127.0.0.1:" + closed.getLocalPort() + "/", R.drawable.icon);
		manager.registerOnserver();

		Device.idleUntil(() -> manager.isShouldShowAds());
		assertTrue(manager.isShouldShowBigAds());
	}

	@Test
	public void gcmRegistrationNeedsPlayServicesAndStoresTheIdWithTheAppVersion() throws Exception {
		SharedPreferences prefs = activity.getSharedPreferences("RegistrationManager", Context.MODE_PRIVATE);
		RegistrationManager manager = new RegistrationManager(activity, activity, "sender", server.getUrl(), R.drawable.icon);
		manager.registerOnGCM();
		// Without the com.google.android.gms package, the stub's error dialog shows and no id is
		// stored.
		assertEquals("Google Play services are missing on this device.",
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(prefs.contains(RegistrationManager.PROPERTY_REG_ID));

		Device.installPlayServices();
		manager.registerOnGCM();
		Device.idleUntil(() -> prefs.contains(RegistrationManager.PROPERTY_REG_ID));
		assertEquals(manager.getRegid(), prefs.getString(RegistrationManager.PROPERTY_REG_ID, null));
		// appVersion is stored next to the id in the same preferences file.
		assertEquals(1, prefs.getInt("appVersion", 0));
		// the device record sent after it carries the new id
		Support.awaitRefusal();
		assertEquals(manager.getRegid(), server.lastRecord.getString("gcmid"));
	}
}
