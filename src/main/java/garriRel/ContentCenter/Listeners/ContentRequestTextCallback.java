/*
 * Receives the downloaded content as a string, without its request.
 */
package garriRel.ContentCenter.Listeners;

public interface ContentRequestTextCallback extends ContentRequestCallback {
	public void onDownloadFinished(String text);
}
