package team.vc.piu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void startShowsUpdaterThenTabBar() throws Exception {
		ActivityController<VNPActivity> main = Robolectric.buildActivity(VNPActivity.class);
		assertEquals(Activity.RESULT_OK, TestSupport.start(main));
		assertTrue(VNPActivity.getNavigationBar() != null);
		System.out.println(dump(main.get().getWindow().getDecorView(), ""));
	}

	static String dump(View v, String indent) {
		StringBuilder sb = new StringBuilder(indent + v.getClass().getSimpleName() + " " + v.getTag() + " " + v.getWidth() + "x" + v.getHeight() + "\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(dump(((ViewGroup) v).getChildAt(i), indent + " "));
		return sb.toString();
	}
}
