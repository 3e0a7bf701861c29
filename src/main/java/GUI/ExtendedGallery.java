/*
 * Extends the gallery so that each layout pass checks which item views overlap the gallery's own
 * bounds. The result goes, as an ItemVisibleEvent, down to every Thumb found inside those views.
 */
package GUI;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import garriRel.Events.ItemVisibleEvent;

/**
 * A Gallery that, after every layout, tells each Thumb inside its item views whether the item
 * is on screen, so the thumbs load and unload their images.
 */
@SuppressWarnings("deprecation")
public class ExtendedGallery extends Gallery {

	public ExtendedGallery(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Bounds in the gallery's own coordinates, which match the child positions read below.
		Rect visible = new Rect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			// Overlap must be strict: a child whose left edge equals the gallery width, say 480 of
			// 480, counts as off screen.
			boolean onScreen = Rect.intersects(visible, new Rect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom()));
			notifyThumbs(item, new ItemVisibleEvent(this, onScreen));
		}
	}

	private void notifyThumbs(View view, ItemVisibleEvent e) {
		// Recursion stops at the first Thumb, so views nested inside a Thumb are not visited.
		if (view instanceof Thumb) {
			((Thumb<?>) view).visibilityStateChanged(e);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				notifyThumbs(group.getChildAt(i), e);
		}
	}
}
