/*
 * Checks two broadcast paths of a started app. A push with the receive action must start
 * VNPGoogleCloudMessageIntentService, which posts a notification titled with the app name and
 * carrying the message. A connectivity broadcast must reach NetworkChecker's listeners with the
 * new state. setUp starts the app through TestSupport.start, and tearDown destroys what it opened.
 */
package team.vc.piu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import garriRel.Events.ConnectionStateChangedEvent;
import garriRel.Networking.NetworkChecker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndConnectivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.start(Robolectric.buildActivity(VNPActivity.class));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Test
	public void pushMessageStartsServiceThatPostsNotification() throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Nuova edizione"));
		// One idle delivers the broadcast; after that, the service start it caused can be read
		// back from the shadow application.
		TestSupport.await(() -> true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(VNPGoogleCloudMessageIntentService.class.getName(), started.getComponent().getClassName());

		// Robolectric records a service start instead of running it, so the recorded intent is
		// handed to a built IntentService and handled on this thread.
		Robolectric.buildIntentService(VNPGoogleCloudMessageIntentService.class, started).create().handleIntent();
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals(app.getString(R.string.app_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Nuova edizione", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

		// a push with no message, such as a service message
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE"));
		TestSupport.await(() -> true);
		// Only the start of a service is required here. The intent is not handled, so no second
		// notification is checked.
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void connectivityBroadcastReachesListenersWithNewState() throws Exception {
		List<ConnectionStateChangedEvent> events = new ArrayList<ConnectionStateChangedEvent>();
		// reset cleared NetworkChecker's instance, so this list sees only listeners added since
		// setUp.
		NetworkChecker.getInstance().addConnectionStateChangedListener(events::add);
		TestSupport.setOnline(false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await(() -> true);
		// One event per broadcast; the first, sent while Wi-Fi is down, must report disconnected.
		assertEquals(1, events.size());
		assertFalse(events.get(0).isConnected());

		// a device without mobile radio has no NetworkInfo for it
		TestSupport.setOnline(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await(() -> true);
		TestSupport.setOnline(false);
		// Wi-Fi is turned off and the mobile entry is removed, so the checker must handle a null
		// mobile NetworkInfo and still report the state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await(() -> true);
		// Three events: offline, online, then offline with no mobile info. Only the last one's
		// state is checked here.
		assertEquals(3, events.size());
		assertFalse(events.get(2).isConnected());
	}
}
