/*
 * Robolectric tests of VersioningCenter: how its config tags map onto its nested enums, and that
 * UpdateCache.commit writes all or nothing. setUp resets the shared TestSupport state first.
 */
package Networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import Configs.ConfigsWithDefaults;

import GarleNo.VNPDatabaseCenter;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import team.vc.piu.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VersioningCenterTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Calls the static getFromTag of the named nested enum by reflection; setAccessible lets it
	 * reach a method that is not public.
	 */
	private static String tag(String enumName, String x) throws Exception {
		Method m = Class.forName("Networking.VersioningCenter$" + enumName).getMethod("getFromTag", String.class);
		m.setAccessible(true);
		return ((Enum<?>) m.invoke(null, x)).name();
	}

	@Test
	public void configTagsMatchStatesByNameAndResourcesByPrefix() throws Exception {
		// State tags match enum names ignoring case, unknown ones giving _NONE. Resource tags
		// match by their leading name, so DefaultLogo gives DEFAULT, while an extra leading letter
		// gives _NONE.
		assertEquals("CHECKSUM", tag("ConfigStates", "CheckSum"));
		assertEquals("VIEWS", tag("ConfigStates", "views"));
		assertEquals("_NONE", tag("ConfigStates", "timestamps"));
		assertEquals("_NONE", tag("ConfigStates", "resources"));
		assertEquals("BGSPLASHSCREEN", tag("ConfigResources", "BgSplashScreen_R"));
		assertEquals("FONTCOLORHOME", tag("ConfigResources", "FontColoHome_B"));
		assertEquals("BGCOLORARTICOLORSS", tag("ConfigResources", "BgColorArticoloRSS_G"));
		assertEquals("DEFAULT", tag("ConfigResources", "DefaultLogo"));
		assertEquals("_NONE", tag("ConfigResources", "xBgSplashScreen_R"));
		assertEquals("_NONE", tag("ConfigResources", "strLoading"));
	}

	@Test
	public void commitThatFailsPartwayStoresNothing() throws Exception {
		TestSupport.open();
		VersioningCenter.UpdateCache cache = VersioningCenter.getInstance().new UpdateCache();
		cache.checksum = "c9";
		cache.nome = "Nuovo";
		// a heading row with one value too many: its insert throws after the settings are written
		cache.testateList = Arrays.asList(Arrays.asList("roma", "Roma", "false", "x"));
		try {
			cache.commit();
			// fail throws an AssertionError, which the RuntimeException catch below does not
			// swallow.
			fail();
		} catch (RuntimeException expected) {
		}
		VNPDatabaseCenter db = VNPDatabaseCenter.getInstance();
		// The checksum back at its default and no NOME setting show that the settings written
		// before the failing insert were rolled back.
		assertEquals(ConfigsWithDefaults.CHECKSUM.getDefault(), db.getSetting(ConfigsWithDefaults.CHECKSUM));
		assertNull(db.getSetting(ConfigsWithDefaults.NOME.getKey()));
	}
}
