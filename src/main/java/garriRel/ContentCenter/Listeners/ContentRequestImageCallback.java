/*
 * Receives the decoded bitmap with its request, so one callback can serve several requests.
 */
package garriRel.ContentCenter.Listeners;

import android.graphics.Bitmap;

import garriRel.ContentCenter.ContentRequest;

public interface ContentRequestImageCallback extends ContentRequestCallback {
	/** bitmap is null when the content could not be decoded. */
	public void onDownloadFinished(Bitmap bitmap, ContentRequest request);
}
