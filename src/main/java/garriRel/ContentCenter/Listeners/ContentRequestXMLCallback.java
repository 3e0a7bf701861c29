/*
 * Receives the parsed DOM document, or the raw text when parsing fails; the request is not passed.
 */
package garriRel.ContentCenter.Listeners;

import org.w3c.dom.Document;

public interface ContentRequestXMLCallback extends ContentRequestCallback {
	public void onDownloadFinished(Document doc);
	/** Receives the raw server text when it could not be parsed as XML. */
	public void onDownloadFinishedButFailedParsing(String text);
}
