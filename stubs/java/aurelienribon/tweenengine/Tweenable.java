// Stand-in for the Universal Tween Engine 5.x API (aurelienribon.tweenengine.Tweenable), written from its callers here.
package aurelienribon.tweenengine;

public interface Tweenable {
	/** Writes the current values of tweenType into returnValues. */
	int getTweenValues(int tweenType, float[] returnValues);

	void onTweenUpdated(int tweenType, float[] newValues);
}
