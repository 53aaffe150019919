/*
 * Feeds GCM messages through GcmBroadcastReceiver and GcmIntentService, then inspects the
 * notification posted. setUp starts a licence server for the dialog SIM and a local HTTP server
 * that answers /thumb.png with the app icon, so thumbnails download without the network; tearDown
 * stops both. A message splits on semicolons: the image URL comes first, the subtitle third, a
 * link fourth and an optional channel URL fifth.
 */
package org.gartalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import lk.bhasha.sett.R;

import org.gartalor.host.Device;
import org.gartalor.host.LicenceServer;
import org.gartalor.service.GcmIntentService;
import org.gartalor.ui.activities.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** A push message, from the GCM broadcast to the notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

	private Application app = RuntimeEnvironment.getApplication();
	private LicenceServer licenceServer;
	private HttpServer images;

	@Before
	public void setUp() throws Exception {
		licenceServer = Device.setUp(Support.DIALOG_SIM);
		// Port 0 lets the system choose a free port, and imageUrl reads back the one bound.
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/thumb.png", exchange -> {
			InputStream icon = app.getResources().openRawResource(R.drawable.icon);
			byte[] png = icon.readAllBytes();
			// Sends a fixed content length equal to the icon's size, then the body.
			exchange.sendResponseHeaders(200, png.length);
			OutputStream out = exchange.getResponseBody();
			out.write(png);
			exchange.close();
		});
		images.start();
	}

	@After
	public void tearDown() {
		licenceServer.stop();
		images.stop(0);
	}

	@Test
	public void messageWithALinkPostsANotificationThatOpensIt() throws Exception {
		Notification notification = deliver(null, imageUrl() + ";Hiru;Story subtitle;http://news.example/story");
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		// A link with no channel opens in whatever handles ACTION_VIEW for that URL.
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://news.example/story", opened.getDataString());

		View content = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("Story subtitle", ((TextView) content.findViewById(R.id.noti_subtitle)).getText().toString());
		assertNotNull(((ImageView) content.findViewById(R.id.noti_thumbnail)).getDrawable());
		assertNotNull(((ImageView) content.findViewById(R.id.noti_title)).getDrawable());
	}

	@Test
	public void messageWithAChannelOpensMainActivityOnIt() throws Exception {
		// A fifth field sends the tap to MainActivity with that URL as source. A later message
		// with another channel carries its own URL, and a message with three fields carries none.
		Notification notification = deliver(null, imageUrl() + ";Hiru;Live;http://news.example/story;http://tv.example/live");
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://tv.example/live", opened.getStringExtra("source"));

		notification = deliver(null, imageUrl() + ";Hiru;Live;http://news.example/story;http://two.example/");
		assertEquals("http://two.example/", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("source"));
		notification = deliver(null, imageUrl() + ";Hiru;Live");
		assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("source"));
	}

	@Test
	public void sendErrorsAndDeletedMessagesPostErrorAndShortMessagesNothing() throws Exception {
		// A message_type of send_error or deleted_messages posts an error notification with a
		// prefixed subtitle and no source, whatever the message says.
		Notification error = deliver("send_error", "x");
		View content = error.contentView.apply(app, new FrameLayout(app));
		assertTrue(((TextView) content.findViewById(R.id.noti_subtitle)).getText().toString().startsWith("Send error: "));
		assertNull(shadowOf(error.contentIntent).getSavedIntent().getStringExtra("source"));

		Notification deleted = deliver("deleted_messages", "x");
		content = deleted.contentView.apply(app, new FrameLayout(app));
		assertTrue(((TextView) content.findViewById(R.id.noti_subtitle)).getText().toString().startsWith("Deleted messages on server: "));

		// deliver returns the first of all posted notifications, so earlier ones are cleared
		// first; that shows a two-field message posts nothing.
		notificationManager().cancelAll();
		assertNull(deliver(null, imageUrl() + ";only a title"));
	}

	private String imageUrl() {
		return "http://127.0.0.1:" + images.getAddress().getPort() + "/thumb.png";
	}

	private NotificationManager notificationManager() {
		return app.getSystemService(NotificationManager.class);
	}

	/** Broadcasts a GCM message as Google's servers do, runs the service it starts, and returns the notification posted. */
	private Notification deliver(String messageType, String message) throws Exception {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("lk.bhasha.sett")
				.putExtra("message", message);
		if (messageType != null) {
			gcm.putExtra("message_type", messageType);
		}
		// Sent ordered so the receiver's setResultCode has a result to set; idling the main looper
		// then delivers it.
		app.sendOrderedBroadcast(gcm, null);
		shadowOf(Looper.getMainLooper()).idle();

		// The receiver only starts the service. Robolectric records that start, and the test
		// builds and runs the service from the same intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started);
		// Runs onCreate, then onStartCommand with start id 1, and waits until the service has
		// stopped itself, so any notification has been posted by then.
		service.create().startCommand(0, 1);
		Device.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());

		List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
		return posted.isEmpty() ? null : posted.get(0);
	}
}
