// Stand-in for the Universal Tween Engine 5.x API (aurelienribon.tweenengine.TweenCallback), written from its callers here.
package aurelienribon.tweenengine;

public interface TweenCallback {
	enum Types { START }

	void tweenEventOccured(Types eventType, Tween tween);
}
