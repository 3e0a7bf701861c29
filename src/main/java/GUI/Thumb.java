/*
 * Base view for a cell bound to one Thumbable. Subclasses react to visibility changes, and
 * getObject returns null until setObject runs.
 */
package GUI;

import VNPObjects.Thumbable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import garriRel.Events.ItemVisibleEvent;

/**
 * A cell showing a Thumbable. ExtendedGallery tells it after each layout whether it is on screen.
 */
public abstract class Thumb<T extends Thumbable> extends RelativeLayout {

	private T object = null;

	public Thumb(Context context) {
		super(context);
	}

	public Thumb(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Thumb(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}

	/**
	 * Called on every layout pass, so it may arrive repeatedly with the same state.
	 */
	public abstract void visibilityStateChanged(ItemVisibleEvent e);
}
