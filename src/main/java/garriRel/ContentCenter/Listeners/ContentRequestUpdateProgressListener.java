/*
 * Called repeatedly while a request downloads; any percentage, speed or remaining time has to be
 * computed by the listener from the raw counts.
 */
package garriRel.ContentCenter.Listeners;

import garriRel.ContentCenter.ContentRequest;

public interface ContentRequestUpdateProgressListener {
	/**
	 * The downloaders pass the bytes read so far, the bytes of the last read and the content
	 * length (-1 or 0 when unknown) in these three parameters.
	 */
	public void onContentRequestUpdateProgress(ContentRequest r, int progress, int downloadKBPerSec, int remainingTimeInSecs);
}
