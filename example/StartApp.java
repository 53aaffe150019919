/*
 * Starts the app under Robolectric, the host here, as a device would, and prints what its screen
 * shows. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dimsi=...]
 */
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.gartalor.host.Device;
import org.gartalor.host.LicenceServer;
import org.gartalor.ui.activities.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Device.setUp takes the IMSI from the imsi system property, falling back to the default
		// given here. It returns the licence server, which is stopped once both answers are in.
		LicenceServer server = Device.setUp(System.getProperty("imsi", "413020000000001"));
		Device.installPlayServices();
		// setup() drives the activity through create, start and resume, so its onCreate, which
		// starts both registrations, has run by the time this returns.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// two answers come: one after the GCM registration, one from the plain registration
		Device.idleUntil(() -> ShadowDialog.getShownDialogs().size() >= 2);
		server.stop();

		System.out.println("== screen");
		print(activity.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs keeps every dialog ever shown, dismissed ones included, so only
			// those still showing are printed.
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView());
			}
		}
	}

	private static void print(View view) {
		// isShown is false when this view or any ancestor is hidden, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
