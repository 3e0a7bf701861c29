/*
 * Shared base of the home layouts. It fetches the edition list of the current heading as JSON and
 * turns each entry into an Edizione. Then, on the UI thread, it stores the list in edizioni and
 * calls the subclass's reloadCarousel. Subclasses set currentHeading before calling
 * loadCurrentHeading, and they provide unload. Every outcome, success or failure, ends in the same
 * posted update, so the carousel is rebuilt either way.
 */
package GUI.Layouts;

import GarleNo.VNPDatabaseCenter;

import VNPObjects.Edizione;
import VNPObjects.Testata;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.ContentRequest.CacheStates;
import garriRel.ContentCenter.Listeners.ContentRequestFailedListener;
import garriRel.ContentCenter.Listeners.ContentRequestJSONCallback;
import garriRel.ContentCenter.MIME;
import garriRel.Helper.Develop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the home layouts: downloads the editions of currentHeading into edizioni and then
 * lets the layout rebuild its carousel.
 */
public abstract class LayoutParent extends RelativeLayout {

	protected ProgressDialog progress = null;
	protected Testata currentHeading = null;
	/**
	 * Replaced wholesale on the UI thread by showEditions; never edited in place here.
	 */
	protected List<Edizione> edizioni = null;
	protected ListObjectAdapter<?> adapter = null;

	public LayoutParent(Context context) {
		super(context);
	}

	public LayoutParent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LayoutParent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected abstract void reloadCarousel();

	public abstract void unload();

	/**
	 * A failed download shows no editions, as an unreadable answer does.
	 * reloadCarousel is always posted to the UI thread, never run from here: Layout3 calls this
	 * before its pager exists.
	 */
	protected void loadCurrentHeading() {
		// Captured once, so the editions stay tied to the heading that was asked for even if
		// currentHeading changes before the answer arrives.
		final Testata heading = currentHeading;
		ContentRequest request = new ContentRequest();
		// The "urlEdizioni" template gets the heading's directory in place of "$1".
		request.url = ((String) VNPDatabaseCenter.getInstance().getSetting("urlEdizioni")).replace("$1", heading.getDirectory());
		request.mime = MIME.JSON;
		request.cache = CacheStates.NOCACHE;
		request.downloadCallback = new ContentRequestJSONCallback() {
			@Override
			public void onDownloadFinished(JSONArray result, ContentRequest request) {
				showEditions(result, heading);
			}

			@Override
			public void onDownloadFinished(JSONObject result, ContentRequest request) {
				showEditions(null, heading);
			}

			@Override
			public void onDownloadFinishedButFailedParsing(String serverReturnedContent, ContentRequest request) {
				showEditions(null, heading);
			}
		};
		request.downloadFailedListener = new ContentRequestFailedListener() {
			@Override
			public void onContentRequestFailed(ContentRequest request, FailType failType) {
				showEditions(null, heading);
			}
		};

		Object result = ContentCenter.getInstance().newRequest(request);
		// newRequest may hand back a JSONArray at once; anything else leaves the work to the
		// callbacks.
		if (result instanceof JSONArray)
			showEditions((JSONArray) result, heading);
	}

	/**
	 * Each entry: key, label, thumb, owned and the optional sections array. Anything unreadable
	 * gives an empty list.
	 */
	private void showEditions(JSONArray array, Testata heading) {
		final List<Edizione> list = new ArrayList<Edizione>();
		try {
			// A null array skips the loop and yields an empty list.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject ed = array.getJSONObject(i);
				JSONArray sections = ed.optJSONArray("sections");
				// key and label are required and throw when absent. thumb defaults to an empty
				// string and owned to false. sections, when present, is kept as its JSON text.
				list.add(new Edizione(ed.getString("key"), ed.getString("label"), ed.optString("thumb"), heading,
						ed.optBoolean("owned"), sections == null ? null : sections.toString()));
			}
		} catch (JSONException e) {
			Develop.log(getClass(), "Edizioni non leggibili", e);
			// Clearing drops the entries read before the failure, so a bad third entry gives zero
			// editions rather than two.
			list.clear();
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Assigned on the main thread right before reloadCarousel, which reads it.
				edizioni = list;
				reloadCarousel();
			}
		});
	}
}
