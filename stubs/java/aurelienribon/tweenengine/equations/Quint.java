// Stand-in for the Universal Tween Engine 5.x API (aurelienribon.tweenengine.equations.Quint), written from its callers here.
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public abstract class Quint extends TweenEquation {
	public static final Quint OUT = new Quint() {
		@Override
		public float compute(float t) {
			t -= 1;
			return t * t * t * t * t + 1;
		}
	};
}
