/*
 * Notified with the request when its processing starts.
 */
package garriRel.ContentCenter.Listeners;

import garriRel.ContentCenter.ContentRequest;

public interface ContentRequestStartedListener {
	public void onContentRequestStarted(ContentRequest request);
}
