/*
 * Extends the content request callback with JSON array or object results, and a fallback passing
 * the raw server text when parsing fails.
 */
package garriRel.ContentCenter.Listeners;

import garriRel.ContentCenter.ContentRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ContentRequestJSONCallback extends ContentRequestCallback {
	
	public void onDownloadFinished(JSONArray result, ContentRequest request);
	public void onDownloadFinished(JSONObject result, ContentRequest request);
	public void onDownloadFinishedButFailedParsing(String serverReturnedContent, ContentRequest request);
	
}
