/*
 * Checks that a DoubleProgress animated through its HEIGHT tween value reaches the target height
 * of 40, and that a call tween sequenced after it sees that final height.
 */
package team.vc.piu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenGroup;
import aurelienribon.tweenengine.equations.Quint;
import garriRel.GUI.Animations.TweenLooper;
import team.vc.piu.GUI.DoubleProgress;

@RunWith(RobolectricTestRunner.class)
public class DoubleProgressTest {

	Activity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		activity = TestSupport.open();
	}

	@Test
	public void growsToTargetHeightThenCallsBack() throws Exception {
		RelativeLayout layout = new RelativeLayout(activity);
		DoubleProgress progress = new DoubleProgress(activity);
		// The view starts at height 0, so the tween grows it from zero.
		layout.addView(progress, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
		activity.setContentView(layout);

		// posted behind the tween's own height updates, so it sees the height they left
		AtomicInteger calledAfter = new AtomicInteger(-1);
		// Packed and then sequenced, so the call runs only after the 300-long Quint.OUT height
		// tween has ended.
		TweenGroup g = new TweenGroup().pack(Tween.to(progress, DoubleProgress.HEIGHT, 300, Quint.OUT).target(40),
				Tween.call((type, tween) -> progress.post(() -> calledAfter.set(progress.getLayoutParams().height))));
		TweenLooper.getInstance().addGroup(g.sequence().start());

		// -1 marks "not yet called"; the wait ends once the posted runnable has stored a height.
		TestSupport.await(() -> calledAfter.get() >= 0);
		assertEquals(40, calledAfter.get());
		// getHeight checks the laid-out height as well as the layout params.
		assertEquals(40, progress.getHeight());
	}
}
