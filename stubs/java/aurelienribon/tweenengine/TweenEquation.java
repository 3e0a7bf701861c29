// Stand-in for the Universal Tween Engine 5.x API (aurelienribon.tweenengine.TweenEquation), written from its callers here.
package aurelienribon.tweenengine;

public abstract class TweenEquation {
	/** Eased progress for the time fraction t in 0..1 (0 at 0, 1 at 1). */
	public abstract float compute(float t);
}
