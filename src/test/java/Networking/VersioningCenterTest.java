package Networking;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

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

	private static String tag(String enumName, String x) throws Exception {
		Method m = Class.forName("Networking.VersioningCenter$" + enumName).getMethod("getFromTag", String.class);
		m.setAccessible(true);
		return ((Enum<?>) m.invoke(null, x)).name();
	}

	@Test
	public void configTagsMatchStatesByNameAndResourcesByPrefix() throws Exception {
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
}
