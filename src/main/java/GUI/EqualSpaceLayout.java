/*
 * Lays its children out side by side in equal shares of its width.
 */
package GUI;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Horizontal row whose children all get the same width, whatever params they are added with.
 */
public class EqualSpaceLayout extends LinearLayout {

	public EqualSpaceLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Width 0 with weight 1 divides the space evenly, e.g. three children in a 300 px row get
		// 100 px each.
		super.addView(child, index, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}
}
