// Stand-in for the Universal Tween Engine 5.x API (aurelienribon.tweenengine.TweenGroup), written from its callers here.
package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Tweens run together, or one after another after sequence(). Whoever drives the group calls
 * update() until isFinished().
 */
public class TweenGroup {
	private final List<Tween> tweens = new ArrayList<Tween>();
	private boolean sequence = false;

	public TweenGroup pack(Tween... newTweens) {
		tweens.addAll(Arrays.asList(newTweens));
		return this;
	}

	public TweenGroup sequence() {
		sequence = true;
		return this;
	}

	/** Nothing to arm: the group runs from its first update(). */
	public TweenGroup start() {
		return this;
	}

	public void update(int deltaMs) {
		if (sequence) {
			// The time left over by an ended tween goes to the next one
			while (!tweens.isEmpty() && (deltaMs = tweens.get(0).update(deltaMs)) >= 0)
				tweens.remove(0);
		} else {
			for (Iterator<Tween> it = tweens.iterator(); it.hasNext();)
				if (it.next().update(deltaMs) >= 0) it.remove();
		}
	}

	public boolean isFinished() {
		return tweens.isEmpty();
	}
}
