/*
 * Checks the one-time data wipe in VNPApplication.onCreate. While the 3.5_17 marker directory
 * exists, a second onCreate keeps app data. Once the marker is removed, onCreate deletes
 * shared_prefs with its files, keeps lib and recreates the marker. It also shows the toast for
 * missing Play services.
 */
package team.vc.piu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VNPApplicationTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void onCreateWipesDataOnceKeepingLibAndWarnsWithoutPlayServices() throws Exception {
		VNPApplication app = (VNPApplication) RuntimeEnvironment.getApplication();
		File appDir = app.getCacheDir().getParentFile(), marker = new File(appDir, "3.5_17");
		// The application's own start, before the test body runs, has already made the marker.
		assertTrue(marker.isDirectory());
		File data = new File(appDir, "shared_prefs/data.xml"), lib = new File(appDir, "lib/libx.so");
		data.getParentFile().mkdirs();
		lib.getParentFile().mkdirs();
		assertTrue(data.createNewFile() && lib.createNewFile());

		app.onCreate();
		assertTrue(data.exists());

		assertTrue(marker.delete());
		app.onCreate();
		assertFalse(data.exists());
		assertFalse(data.getParentFile().exists());
		assertTrue(lib.exists());
		assertTrue(marker.isDirectory());
		// Robolectric has no com.google.android.gms package installed, so the stubbed availability
		// check reports SERVICE_MISSING.
		assertEquals("Google Play Services Missing", ShadowToast.getTextOfLatestToast());
	}
}
