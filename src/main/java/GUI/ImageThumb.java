/*
 * Image view that fetches its picture through ContentCenter only when load runs. A cached bitmap
 * is shown at once; a downloaded one is posted to the main thread and then reported through
 * ImageLoadedCallback. unload clears the view and hands the bitmap back to ContentCenter.
 */
package GUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.ContentRequest.CacheStates;
import garriRel.ContentCenter.ContentRequest.FileSystemStates;
import garriRel.ContentCenter.Listeners.ContentRequestImageCallback;
import garriRel.ContentCenter.MIME;

/**
 * An image fetched through ContentCenter only when load() is called, and released by unload().
 */
public class ImageThumb<T> extends ImageView {

	public interface ImageLoadedCallback {
		void onImageLoaded();
	}

	private String url = null;
	private boolean save = false;
	private Bitmap bitmap = null;

	public ImageThumb(Context context, String url, boolean save) {
		super(context);
		this.url = url;
		this.save = save;
	}

	/**
	 * A bitmap ContentCenter already holds is set at once and the callback is not called: the
	 * callback makes the owner refresh its adapter, whose fresh views would load again from the
	 * cache and refresh again without end. A downloaded bitmap is set on the UI thread, then the
	 * callback runs.
	 */
	public void load(final ImageLoadedCallback callback) {
		ContentRequest request = new ContentRequest();
		request.url = url;
		request.mime = MIME.IMAGE;
		request.cache = CacheStates.CACHE;
		// Only save requests set FileSystemStates.SAVE; the others keep the request's default.
		if (save)
			request.save = FileSystemStates.SAVE;
		request.downloadCallback = new ContentRequestImageCallback() {
			@Override
			public void onDownloadFinished(final Bitmap downloaded, ContentRequest request) {
				// The download may finish off the UI thread, and the view may only be changed on
				// the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						bitmap = downloaded;
						setImageBitmap(bitmap);
						callback.onImageLoaded();
					}
				});
			}
		};

		Object cached = ContentCenter.getInstance().newRequest(request);
		if (cached instanceof Bitmap) {
			bitmap = (Bitmap) cached;
			setImageBitmap(bitmap);
		}
	}

	public void unload() {
		// The view drops the bitmap before it is released, so it never draws one that
		// ContentCenter has taken back.
		setImageBitmap(null);
		ContentCenter.getInstance().release(bitmap);
		bitmap = null;
	}
}
