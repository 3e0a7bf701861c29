/*
 * Declares the callback that reports which of the listed failure kinds ended a given content
 * request.
 */
package garriRel.ContentCenter.Listeners;

import garriRel.ContentCenter.ContentRequest;

public interface ContentRequestFailedListener {
	public static enum	FailType {INVALID_MIME,DATA_LENGHT,READ_ERROR,IO_EXCEPTION,MALFORMED_URL,INVALID_SIZE,ON_SAVE};
	
	
	public void onContentRequestFailed(ContentRequest request, FailType failType);
}
