/*
 * Checks the app database singleton: file location rows keyed by remote URL and MIME, transactions
 * that commit or roll back, and settings that come back with the type they were stored with,
 * including defaults from ConfigsWithDefaults.
 */
package team.vc.piu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.database.Cursor;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Configs.ConfigsWithDefaults;
import GarleNo.VNPDatabaseCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.MIME;
import garriRel.Utils.RGBColor;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	VNPDatabaseCenter db;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.open();
		db = VNPDatabaseCenter.getInstance();
	}

	/**
	 * Scans every row and keeps the last match as "localPath MIME", or returns null when the URL
	 * has no row, and closes the cursor either way.
	 */
	String storedPath(String url) {
		Cursor c = db.retrieveFilesLocations();
		String path = null;
		while (c.moveToNext())
			if (url.equals(c.getString(c.getColumnIndex("FIL_RemoteUrl"))))
				path = c.getString(c.getColumnIndex("FIL_LocalPath")) + " " + c.getString(c.getColumnIndex("FIL_MIME"));
		c.close();
		return path;
	}

	@Test
	public void filePathsAreStoredAndRemoved() {
		ContentRequest request = new ContentRequest("http://host/a.png", MIME.IMAGE);
		db.setLocalFilePath(request, "/data/a.CCF");
		assertEquals("/data/a.CCF IMAGE", storedPath(request.url));

		// Removing with the same URL but a different MIME leaves the row, so removal matches the
		// MIME as well.
		db.removeLocalFilePath(new ContentRequest(request.url, MIME.PDF));
		assertEquals("/data/a.CCF IMAGE", storedPath(request.url));
		db.removeLocalFilePath(request);
		assertNull(storedPath(request.url));
	}

	@Test
	public void transactionWithoutSuccessIsRolledBack() {
		db.beginTransaction();
		db.setSetting("rolledBack", "x");
		// Ending with false discards the write made inside the transaction.
		db.endTransaction(false);
		assertNull(db.getSetting("rolledBack"));

		db.beginTransaction();
		db.setSetting("committed", "y");
		db.endTransaction(true);
		assertEquals("y", db.getSetting("committed"));
	}

	@Test
	public void settingsComeBackWithTheirType() throws Exception {
		// 5000000000 is outside int range, so it only round-trips if it is kept as a Long.
		db.setSetting("long", 5000000000L);
		db.setSetting("float", 1.5f);
		db.setSetting("int", 7);
		db.setSetting("double", 2.25d);
		db.setSetting("color", new RGBColor("#102030"));
		db.setSetting("array", new JSONArray("[1,\"a\"]"));
		db.setSetting("bool", true);
		db.setSetting("null", null);

		assertEquals(5000000000L, db.getSetting("long"));
		assertEquals(1.5f, db.getSetting("float"));
		assertEquals(7, db.getSetting("int"));
		assertEquals(2.25d, db.getSetting("double"));
		assertEquals("#102030", ((RGBColor) db.getSetting("color")).toString());
		assertEquals("a", ((JSONArray) db.getSetting("array")).getString(1));
		// A boolean comes back as the string "true", unlike the other types, which keep their Java
		// type.
		assertEquals("true", db.getSetting("bool"));
		assertNull(db.getSetting("unknown"));
		assertEquals("def", db.getSetting("unknown", "def"));
		// A stored null wins over the default, so the default applies only to keys that were never
		// set.
		assertNull(db.getSetting("null", "def"));

		// With nothing stored, the config's default instance itself is returned.
		assertSame(ConfigsWithDefaults.COLOR.getDefault(), db.getSetting(ConfigsWithDefaults.COLOR));
		// Written under the plain key string and read back through the enum constant, so both
		// refer to the same row.
		db.setSetting(ConfigsWithDefaults.PAGEWIDTH.getKey(), 768);
		assertEquals(768, db.getSetting(ConfigsWithDefaults.PAGEWIDTH));
	}
}
