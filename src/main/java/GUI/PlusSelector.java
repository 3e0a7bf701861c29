/*
 * Builds a vertical list of tappable rows, one per extra tab ID and in the order given. Each row
 * holds an icon fetched through ContentCenter and a label read from settings. Clicks go to the
 * NavigationBar passed in, which reads the row's tag to know which tab to open.
 */
package GUI;

import GarleNo.VNPDatabaseCenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.ContentRequest.CacheStates;
import garriRel.ContentCenter.MIME;

import java.util.ArrayList;

import team.vc.piu.VNPApplication;

/**
 * Lists the tabs that did not fit in the NavigationBar. It is drawn over the current tab, so it
 * has its own background and takes the touches.
 */
public class PlusSelector extends Tab {

	public PlusSelector(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setClickable(true);
	}

	/**
	 * One row per ID. Rows are plain LinearLayouts tagged with the ID: NavigationBar.onClick
	 * recognises them by that exact class.
	 */
	public void pushButtons(ArrayList<String> ids, NavigationBar bar) {
		VNPDatabaseCenter database = VNPDatabaseCenter.getInstance();
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);

		for (String id : ids) {
			LinearLayout row = new LinearLayout(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(10, 10, 10, 10);

			ImageView icon = new ImageView(getContext());
			ContentRequest request = new ContentRequest();
			// Settings hold the icon URL under "tab" plus the ID and the label under "strTab" plus
			// the ID, e.g. ID "3" reads "tab3" and "strTab3".
			request.url = (String) database.getSetting("tab" + id);
			request.mime = MIME.IMAGE;
			request.cache = CacheStates.CACHE;
			// The icon shows only what newRequest returns at once, since no download callback is
			// set.
			icon.setImageBitmap((Bitmap) ContentCenter.getInstance().newRequest(request));
			row.addView(icon);

			TextView label = new TextView(getContext());
			label.setText((String) database.getSetting("strTab" + id));
			label.setTypeface(VNPApplication.getInstance().getFont());
			label.setTextColor(Color.WHITE);
			label.setTextSize(18);
			label.setPadding(10, 0, 0, 0);
			row.addView(label);

			// The tag carries the ID back to the shared click listener.
			row.setTag(id);
			row.setOnClickListener(bar);
			list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
