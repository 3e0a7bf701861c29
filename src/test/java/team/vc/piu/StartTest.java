/*
 * Starts the app as Android does and checks that the updater it launches ends with RESULT_OK.
 * After that, the first navigation button must be tagged Home and the tab swapper must show a Home
 * view.
 */
package team.vc.piu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import GUI.Home;
import GUI.NavigationBar;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Test
	public void startRunsUpdaterThenOpensFirstTab() throws Exception {
		assertEquals(Activity.RESULT_OK, TestSupport.start(Robolectric.buildActivity(VNPActivity.class)));
		NavigationBar bar = VNPActivity.getNavigationBar();
		// The swapper is found by position: it is the second child of the bar's parent.
		ViewGroup swapper = (ViewGroup) ((ViewGroup) bar.getParent()).getChildAt(1);
		assertEquals("Home", ((ViewGroup) bar.getChildAt(0)).getChildAt(0).getTag());
		assertTrue(swapper.getChildAt(0) instanceof Home);
	}
}
