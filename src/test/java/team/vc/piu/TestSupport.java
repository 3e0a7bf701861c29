package team.vc.piu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import GarleNo.VNPDatabaseCenter;

import garriRel.ContentCenter.FilesystemManager;
import garriRel.Helper.UniversalGetter;

import stub.ContentServer;
import team.vc.piu.GUI.Updater;

/**
 * Test helpers: one stand-in server per JVM, the app's singletons dropped between tests (each test
 * has a new data directory), the device online, and the app started as Android starts it.
 */
public class TestSupport {

	/**
	 * The server is static so reset can stop the previous test's server before starting another.
	 * Each new server gets a new port, and its start repoints the HTTP proxy properties at it.
	 */
	public static ContentServer server = null;

	/** Drops the singletons that hold the previous test's database, files and activity. */
	public static void reset() throws Exception {
		set("garriRel.Database.DatabaseCenter", "instance", null);
		set("garriRel.ContentCenter.FilesystemManager", "instance", null);
		set("garriRel.ContentCenter.ContentCenter", "instance", null);
		set("GarleNo.User", "instance", null);
		set("garriRel.Networking.NetworkChecker", "instance", null);
		set("team.vc.piu.VNPActivity", "navigationBar", null);
		if (server != null)
			server.stop();
		server = ContentServer.start();
		setOnline(true);
	}

	/**
	 * Records both VNPActivity and Updater controllers from start, so finish can destroy them.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * Ends what a test started (call it @After): its activities, so late downloads lay out no old
	 * window in the next test, and the statistics loop.
	 */
	public static void finish() {
		for (ActivityController<?> c : started)
			if (!c.get().isDestroyed())
				c.destroy();
		started.clear();
		VNPApplication.getInstance().stopSendingStatistics();
		// The prefix match also catches nested and anonymous classes such as VNPApplication$1,
		// whose names begin with the outer class name.
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().startsWith(VNPApplication.class.getName()))
					t.interrupt();
	}

	/** Points the static database references of already loaded classes at the new database. */
	public static void rebind() throws Exception {
		// VersioningCenter's own instance is dropped as well, so it is not reused with the old
		// database reference.
		Object db = VNPDatabaseCenter.getInstance();
		set("Networking.VersioningCenter", "instance", null);
		set("Networking.VersioningCenter", "databaseInstance", db);
		set("GUI.NavigationButton", "databaseInstance", db);
	}

	/**
	 * Does what VNPActivity.onCreate does, on a plain activity, for tests that need the database and
	 * ContentCenter but no update.
	 */
	public static Activity open() throws Exception {
		// setupActivity takes the plain activity through create, start and resume before it
		// becomes the instancer.
		Activity activity = Robolectric.setupActivity(Activity.class);
		UniversalGetter.setInstancer(activity);
		VNPDatabaseCenter.getInstance();
		FilesystemManager.getInstance().setLocalDrawableClass(R.drawable.class);
		rebind();
		return activity;
	}

	/** The views of class cls in the tree under root, root included, in drawing order. */
	public static <T> List<T> find(View root, Class<T> cls) {
		// Depth-first pre-order: a parent comes before its children, and children come in index
		// order.
		List<T> ret = new ArrayList<T>();
		if (cls.isInstance(root))
			ret.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				ret.addAll(find(((ViewGroup) root).getChildAt(i), cls));
		return ret;
	}

	public static void set(String className, String field, Object value) throws Exception {
		// getDeclaredField sees only fields the named class declares itself, so the declaring
		// class must be named. The field must be static, since null is passed as the target.
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void setOnline(boolean online) {
		// Both entries are replaced on every call: mobile always reads as disconnected and only
		// Wi-Fi follows online. A test that nulls the mobile entry gets it back from the next
		// call.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.DetailedState state = online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, online));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
	}

	/** Idles the main looper until the condition holds, failing after 60 seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 60000 ms of wall-clock time. A condition that is already true skips the
		// loop and returns after one idle.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached");
			// Idling runs what is queued on the main looper. The 20 ms sleep gives background
			// threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// This final idle runs work posted while the condition became true, so await(() -> true)
		// idles the looper exactly once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts VNPActivity, runs the Updater it asks for until it finishes, hands the result back
	 * and lets the tab bar lay out. Returns the finished Updater's result code.
	 */
	public static int start(ActivityController<VNPActivity> main) throws Exception {
		started.add(main);
		// setup runs onCreate through onResume. VNPActivity's request for the Updater is recorded
		// by Robolectric rather than launched.
		main.setup();
		// Runs after setup, so the database that setup opened is the one bound.
		rebind();
		// Throws a NullPointerException if the activity asked for no activity result.
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		ActivityController<Updater> updater = Robolectric.buildActivity(Updater.class, intent);
		started.add(updater);
		updater.setup();
		// The updater signals its end only by finishing.
		await(() -> updater.get().isFinishing());
		int result = shadowOf(updater.get()).getResultCode();
		// The same intent is passed back so Robolectric can match it to the request code
		// VNPActivity used.
		shadowOf(main.get()).receiveResult(intent, result, shadowOf(updater.get()).getResultIntent());
		await(() -> true);
		return result;
	}
}
