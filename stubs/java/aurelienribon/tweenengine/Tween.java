// Stand-in for the Universal Tween Engine 5.x API (aurelienribon.tweenengine.Tween), written from its callers here.
package aurelienribon.tweenengine;

/**
 * Interpolates the values of a Tweenable towards the targets, or, made by call(), fires a callback.
 */
public class Tween {
	private static final int MAX_VALUES = 16;

	private Tweenable target;
	private int tweenType, duration;
	private TweenEquation equation;
	private float[] targets = new float[0];
	private float[] starts = null;
	private int elapsed = 0;
	private TweenCallback callback;

	public static Tween to(Tweenable target, int tweenType, int durationMs, TweenEquation equation) {
		Tween tween = new Tween();
		tween.target = target;
		tween.tweenType = tweenType;
		tween.duration = durationMs;
		tween.equation = equation;
		return tween;
	}

	public static Tween call(TweenCallback callback) {
		Tween tween = new Tween();
		tween.callback = callback;
		return tween;
	}

	public Tween target(float... values) {
		targets = values;
		return this;
	}

	/**
	 * Advances by deltaMs. Returns the time left over once the tween has ended, -1 while it runs.
	 */
	int update(int deltaMs) {
		if (callback != null) {
			callback.tweenEventOccured(TweenCallback.Types.START, this);
			return deltaMs;
		}
		if (starts == null) {
			starts = new float[Math.max(MAX_VALUES, targets.length)];
			target.getTweenValues(tweenType, starts);
		}
		elapsed += deltaMs;
		if (elapsed >= duration) {
			target.onTweenUpdated(tweenType, targets.clone());
			return elapsed - duration;
		}
		float k = equation.compute((float) elapsed / duration);
		float[] values = new float[targets.length];
		for (int i = 0; i < values.length; i++)
			values[i] = starts[i] + (targets[i] - starts[i]) * k;
		target.onTweenUpdated(tweenType, values);
		return -1;
	}
}
