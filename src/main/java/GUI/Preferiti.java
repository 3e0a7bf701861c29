/*
 * Tab showing a full-screen background image from settings behind a gallery of the favourite
 * pages. The list is read once when the tab is built, and each gallery cell gets a centred
 * CarouselThumb bound to the shared adapter. unload removes the views and releases the background
 * bitmap.
 */
package GUI;

import Configs.ConfigsWithDefaults;

import GUI.Layouts.ListObjectAdapter;
import GUI.Layouts.ListObjectAdapterDelegate;

import GarleNo.VNPDatabaseCenter;

import VNPObjects.Pagina;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.ContentRequest.CacheStates;
import garriRel.ContentCenter.MIME;

/**
 * The favourite pages stored by VNPDatabaseCenter, one thumb each in a gallery.
 */
public class Preferiti extends Tab implements ListObjectAdapterDelegate<Pagina> {

	/**
	 * Kept so unload can hand the same bitmap back to ContentCenter.
	 */
	private Bitmap backgroundBmp = null;
	private ListObjectAdapter<Pagina> adapter = null;

	public Preferiti(Context context) {
		super(context);

		ImageView background = new ImageView(context);
		ContentRequest request = new ContentRequest();
		request.url = (String) VNPDatabaseCenter.getInstance().getSetting(ConfigsWithDefaults.BGPREFERITI);
		request.mime = MIME.IMAGE;
		request.cache = CacheStates.CACHE;
		backgroundBmp = (Bitmap) ContentCenter.getInstance().newRequest(request);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		background.setImageBitmap(backgroundBmp);
		addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		ExtendedGallery gallery = new ExtendedGallery(context);
		// adapter is set before the gallery can ask for views, since initView passes it to every
		// thumb.
		adapter = new ListObjectAdapter<Pagina>(context, this, VNPDatabaseCenter.getInstance().getPreferiti());
		gallery.setAdapter(adapter);
		addView(gallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initView(int position, View itemView, Pagina item) {
		// Wrap content keeps the thumb at its own size, centred in the cell.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		((ViewGroup) itemView).addView(new CarouselThumb<Pagina>(getContext(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, adapter, item), params);
	}

	@Override
	public void unload() {
		// Views go first so nothing still shows the bitmap when it is released.
		removeAllViews();
		ContentCenter.getInstance().release(backgroundBmp);
	}
}
