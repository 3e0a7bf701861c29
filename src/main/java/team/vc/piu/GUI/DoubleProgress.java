/*
 * A horizontal progress bar that starts at progress 0 with a drawable loaded from resources. It
 * also exposes its layout height as one animatable value, so a tween engine can read the height
 * and grow or shrink the bar.
 */
package team.vc.piu.GUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import aurelienribon.tweenengine.Tweenable;

import team.vc.piu.R;

/**
 * DoubleProgress è un ProgressBar modificato.
 * 
 */
public class DoubleProgress extends ProgressBar implements Tweenable {

	/**
	 * HEIGHT is the only tween type handled; both tween callbacks switch on it.
	 */
	public static final int HEIGHT = 0;

	public DoubleProgress(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		init();

	}

	public DoubleProgress(Context context, AttributeSet attrs) {

		super(context, attrs);

		init();

	}

	public DoubleProgress(Context context) {

		super(context);

		init();

	}

	/**
	 * Each constructor calls this after super, so every instance gets the same start state.
	 */
	private void init() {

		setProgress(0);

		setProgressDrawable(this.getResources().getDrawable(
				R.drawable.progress_bar_states));

	}

	@Override
	public int getTweenValues(int tweenType, float[] returnValues) {

		int returnValue = 0;

		switch (tweenType) {
		case HEIGHT:

			returnValues[0] = this.getLayoutParams().height;
			// The return value is the number of entries written into returnValues: 1 for HEIGHT, 0
			// for any other type.
			returnValue = 1;
			break;
		default:
			assert (false);
		}

		return returnValue;
	}

	@Override
	public void onTweenUpdated(int tweenType, final float[] newValues) {

		switch (tweenType) {
		case HEIGHT:

			// This queues the change on the view's message queue, so the layout params are applied
			// from the UI thread whichever thread delivers the tween update.
			this.post(new Runnable() {

				@Override
				public void run() {

					// The cast requires the parent to be a RelativeLayout; any other parent throws
					// ClassCastException. The float is truncated, so 49.7 becomes a height of 49.
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();

					layout.height = (int) newValues[0];

					setLayoutParams(layout);

				}
			});

			break;

		default:
			break;
		}

	}

}
