/*
 * Drives VNPActivity start-ups through TestSupport to check the Updater. A first online start
 * stores configuration, tabs, headings and images served locally. A restart after the server
 * timestamp rises updates the timestamp but keeps a name changed locally, and an offline restart
 * makes no configuration requests and keeps the checksum. An offline first start with no
 * configuration fails with a toast and closes the activity, and finishing the activities must
 * remove their Updaters from the EventDealer listener list.
 */
package team.vc.piu.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Configs.ConfigsWithDefaults;

import GarleNo.VNPDatabaseCenter;

import VNPObjects.Testata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.MIME;
import garriRel.Events.EventDealer;
import garriRel.Networking.NetworkChecker;
import garriRel.Utils.RGBColor;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import team.vc.piu.TestSupport;
import team.vc.piu.VNPActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	private static int start() throws Exception {
		// Returns the result code TestSupport reports for the started activity.
		return TestSupport.start(Robolectric.buildActivity(VNPActivity.class));
	}

	private static Object setting(ConfigsWithDefaults c) {
		return VNPDatabaseCenter.getInstance().getSetting(c);
	}

	private static long updaterListeners() {
		// Counts registered listeners that are Updaters, to compare before the first start and
		// after all activities finish.
		return Arrays.stream(EventDealer.listenersList.getListenerList()).filter(l -> l instanceof Updater).count();
	}

	@Test
	public void updateStoresConfigurationThenKeepsItOnOkAndOffline() throws Exception {
		long listeners = updaterListeners();
		// an image of an earlier update in this process failed
		TestSupport.set("Networking.VersioningCenter", "failed", true);
		assertEquals(Activity.RESULT_OK, start());
		VNPDatabaseCenter db = VNPDatabaseCenter.getInstance();
		assertEquals(1000L, setting(ConfigsWithDefaults.TIMESTAMP));
		assertEquals("c1", setting(ConfigsWithDefaults.CHECKSUM));
		assertEquals(768, setting(ConfigsWithDefaults.PAGEWIDTH));
		assertEquals("#203040", ((RGBColor) setting(ConfigsWithDefaults.BGSPLASHSCREEN)).toString());
		JSONArray tabs = (JSONArray) setting(ConfigsWithDefaults.TABSSTRUCTURE);
		assertEquals(8, tabs.length());
		assertEquals("Shop", tabs.getJSONObject(3).getString("ID"));
		assertEquals("web", tabs.getJSONObject(3).getString("Type"));
		List<Testata> testate = db.getTestate();
		assertEquals(2, testate.size());
		assertEquals("nazionale", testate.get(0).getDirectory());
		assertEquals("Roma", testate.get(1).getLabel());

		String url = (String) db.getSetting("tabHome");
		assertTrue(url.endsWith("/img/tabHome.png"));
		long asked = TestSupport.server.requests.stream().filter(r -> r.startsWith("GET /img/tabHome")).count();
		// The image was fetched during the update, so a request without a callback gets a Bitmap
		// straight back and the server count stays the same.
		assertTrue(ContentCenter.getInstance().newRequest(new ContentRequest(url, MIME.IMAGE)) instanceof Bitmap);
		assertEquals(asked, TestSupport.server.requests.stream().filter(r -> r.startsWith("GET /img/tabHome")).count());

		// A newer server timestamp makes the next start fetch the configuration again, and the
		// name is changed locally first to see whether the update overwrites it.
		TestSupport.server.timestamp = 2000;
		db.setSetting(ConfigsWithDefaults.NOME.getKey(), "Locale");
		assertEquals(Activity.RESULT_OK, start());
		assertEquals(2000L, setting(ConfigsWithDefaults.TIMESTAMP));
		assertEquals("Locale", setting(ConfigsWithDefaults.NOME));
		assertEquals(768, setting(ConfigsWithDefaults.PAGEWIDTH));
		assertEquals(2, db.getTestate().size());

		TestSupport.setOnline(false);
		// The broadcast makes NetworkChecker re-read the connectivity state, and the wait ends
		// once it reports being offline.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await(() -> !NetworkChecker.getInstance().isConnected());
		int before = TestSupport.server.requests.size();
		assertEquals(Activity.RESULT_OK, start());
		// Only requests logged after the offline start are checked, and none may be for
		// appfirststart, conf or versioning.
		assertTrue(TestSupport.server.requests.subList(before, TestSupport.server.requests.size()).stream().noneMatch(r -> r.matches("GET /(appfirststart|conf|versioning).*")));
		assertEquals("c1", setting(ConfigsWithDefaults.CHECKSUM));

		// the destroyed Updaters no longer listen to VersioningCenter
		TestSupport.finish();
		// The count must match the one taken before the first start, so each destroyed Updater
		// removed itself.
		assertEquals(listeners, updaterListeners());
	}

	@Test
	public void offlineWithoutConfigurationFailsAndClosesTheApp() throws Exception {
		TestSupport.setOnline(false);
		ActivityController<VNPActivity> main = Robolectric.buildActivity(VNPActivity.class);
		// TestSupport.start returns the activity's result code, here the Updater's generic
		// failure.
		assertEquals(Updater.RESULT_GENERIC_FAIL, TestSupport.start(main));
		assertEquals("Aggiornamento fallito", ShadowToast.getTextOfLatestToast());
		assertTrue(main.get().isFinishing());
	}
}
