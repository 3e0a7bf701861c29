/*
 * Receives the downloaded PDF as a file, together with its request.
 */
package garriRel.ContentCenter.Listeners;

import java.io.File;

import garriRel.ContentCenter.ContentRequest;

public interface ContentRequestPDFCallback extends ContentRequestCallback {
	public void onDownloadFinished(File file, ContentRequest request);
}
