/*
 * Wraps one edition's CarouselThumb in a cell that stretches the thumb to the cell's full size and
 * centres it.
 */
package GUI.Layouts;

import GUI.CarouselThumb;

import VNPObjects.Edizione;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * One cell of Layout3's grid: the cover and label of an edition, filling the cell.
 */
public class Layout3Page extends RelativeLayout {

	public Layout3Page(Context context, Edizione edizione) {
		super(context);
		// No adapter is passed here, unlike the favourites gallery, which hands over its own.
		CarouselThumb<Edizione> thumb = new CarouselThumb<Edizione>(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, null, edizione);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(thumb, params);
	}
}
