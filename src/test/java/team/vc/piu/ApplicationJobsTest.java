/*
 * Robolectric tests of VNPApplication's background jobs against TestSupport's stub ContentServer:
 * the statistics sender, the update prompt, push registration and font choice. Most tests first
 * launch VNPActivity, whose successful start begins these jobs; tearDown finishes it.
 */
package team.vc.piu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import Configs.ConfigsWithDefaults;

import GarleNo.VNPDatabaseCenter;

import VNPObjects.Edizione;
import VNPObjects.Testata;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

import stub.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationJobsTest {

	private ContentServer server;
	private VNPApplication app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		server = TestSupport.server;
		app = VNPApplication.getInstance();
	}

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	private void start() throws Exception {
		TestSupport.start(Robolectric.buildActivity(VNPActivity.class));
	}

	/** The statistics loop while it sleeps between rounds. */
	private static Thread sleepingLoop() throws InterruptedException {
		Thread[] found = new Thread[1];
		TestSupport.await(() -> {
			// Looks for a thread whose top frame is a sleep call and that has a frame from
			// VNPApplication or its nested classes, which share its name as prefix; waits until
			// one exists.
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
				if (e.getValue().length > 0 && e.getValue()[0].getMethodName().startsWith("sleep"))
					for (StackTraceElement f : e.getValue())
						if (f.getClassName().startsWith(VNPApplication.class.getName()))
							found[0] = e.getKey();
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void statisticsArePairedAndSentInEvenRoundsUntilAccepted() throws Exception {
		start();
		Edizione ed = new Edizione("20261216", "16/12/2026", "", new Testata("nazionale", "Nazionale"), false, null);
		app.closeAndAddStatistic(0, ed);
		app.closeAndAddStatistic(0, ed);
		app.closeAndAddStatistic(1, ed);
		JSONArray stats = app.getStatistics();
		String pages = "";
		for (int i = 0; i < stats.length(); i++)
			pages += stats.getJSONObject(i).getString("pagina") + stats.getJSONObject(i).getString("azione") + " ";
		// Indexes are stored as page index+1, and the two calls for index 0 give one true/false
		// pair, not two.
		assertEquals("1true 1false 2true ", pages);

		app.startSendingStatistics();
		Thread loop = sleepingLoop();
		assertTrue(server.statistics.isEmpty());

		app.closeLastStatistic();
		server.statsAnswer = "Error";
		// Interrupting the sleeping loop starts a round at once; the Error answer must leave all
		// four entries, and the posted body must be the whole array.
		loop.interrupt();
		TestSupport.await(() -> server.statistics.size() == 1);
		sleepingLoop();
		assertEquals(app.getStatistics().toString(), server.statistics.get(0));
		assertEquals(4, app.getStatistics().length());

		server.statsAnswer = "OK";
		// With OK the round clears what it sent, after a second post.
		loop.interrupt();
		TestSupport.await(() -> app.getStatistics().length() == 0);
		assertEquals(2, server.statistics.size());

		// an entry added while a round is sending stays for the next one
		app.closeAndAddStatistic(2, ed);
		app.closeLastStatistic();
		// Local server on a free loopback port whose handler adds an entry while the round still
		// waits for its answer, then accepts.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", ex -> {
			app.addStatistic(3, ed);
			byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			// Points the statistics url at that server for the next round.
			VNPDatabaseCenter.getInstance().setSetting(ConfigsWithDefaults.STATSURL.getKey(), "http://127.0.0.1:" + http.getAddress().getPort() + "/stats");
			loop.interrupt();
			TestSupport.await(() -> app.getStatistics().length() < 2);
		} finally {
			http.stop(0);
		}
		// Only the entry added during the send remains, page 4 from index 3: a round removes just
		// the entries it posted.
		assertEquals(1, app.getStatistics().length());
		assertEquals("4", app.getStatistics().getJSONObject(0).getString("pagina"));
	}

	@Test
	public void updatePromptShowsOnceAndOnlyForNewerStoreVersion() throws Exception {
		start();
		// Counts the dialogs startup already showed, so the checks look only at new ones.
		int shown = ShadowDialog.getShownDialogs().size();
		app.setStoreVersion("1.0");
		app.showUpdateMessageIfNewVersionAvailable();
		TestSupport.await(() -> true);
		// 1.0 counts as not newer, so no dialog appears; 9.9.9 shows the update message.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		app.setStoreVersion("9.9.9");
		app.showUpdateMessageIfNewVersionAvailable();
		TestSupport.await(() -> true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("È disponibile una nuova versione dell'app.", shadowOf(dialog).getMessage().toString());

		// Asked again, it shows no second dialog.
		app.showUpdateMessageIfNewVersionAvailable();
		TestSupport.await(() -> true);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	private SharedPreferences pushPrefs() {
		// Push state lives in a preferences file named after the package plus _VNP.
		return app.getSharedPreferences(app.getPackageName() + "_VNP", Context.MODE_PRIVATE);
	}

	@Test
	public void pushIdIsStoredAfterBackendAcceptsAndRenewedOnVersionChange() throws Exception {
		start();
		SharedPreferences prefs = pushPrefs();
		TestSupport.await(() -> prefs.contains("registration_id"));
		// The stored id is the one and only token the server received, saved with the current
		// version code.
		assertEquals(Arrays.asList(prefs.getString("registration_id", null)), server.pushTokens);
		assertEquals(app.getVersionCode(), prefs.getInt("appVersion", 0));

		// Lowering the stored version, as after an app update, makes the check register again and
		// store the new token.
		prefs.edit().putInt("appVersion", app.getVersionCode() - 1).commit();
		app.checkRegistrationIdForPush();
		TestSupport.await(() -> prefs.getInt("appVersion", 0) == app.getVersionCode());
		assertEquals(2, server.pushTokens.size());
		assertEquals(server.pushTokens.get(1), prefs.getString("registration_id", null));
	}

	@Test
	public void pushIdIsNotStoredWhenBackendRefuses() throws Exception {
		server.pushStatus = 500;
		start();
		TestSupport.await(() -> server.pushTokens.size() == 1);
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this latch task runs, the
		// tasks queued before it are done.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// With the server answering 500 the id is never stored.
		assertFalse(pushPrefs().contains("registration_id"));
	}

	@Test
	public void fontIsAssetOneWhenCustomFontsOnElseNamedOne() throws Exception {
		TestSupport.open();
		VNPDatabaseCenter db = VNPDatabaseCenter.getInstance();
		db.setSetting("Font", "serif");
		db.setSetting("customFontEnabled", false);
		// With custom fonts off the family named by the Font setting is used; with them on, the
		// asset fonts/font.ttf.
		assertEquals("serif", ((ShadowLegacyTypeface) Shadow.extract(app.getFont())).getFontDescription().getFamilyName());
		db.setSetting("customFontEnabled", true);
		assertEquals("fonts/font.ttf", ((ShadowLegacyTypeface) Shadow.extract(app.getFont())).getFontDescription().getFamilyName());
	}
}
