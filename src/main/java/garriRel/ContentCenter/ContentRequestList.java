/*
 * Runs a batch of ContentRequests one at a time and reports their combined progress. pushRequest
 * appends a request and counts it. getNext takes the head, saves that request's own listeners, and
 * installs this list in their place, so every event comes back here. Each event is first passed to
 * the saved listener and then to the list-wide onSuccess, onFail or onProgress. Success and
 * failure both advance the finished count behind mainPercentage and isLast. Failures also set
 * hadError and are collected. Lists compare by tag only.
 */
package garriRel.ContentCenter;

import garriRel.ContentCenter.Listeners.ContentRequestFailedListener;
import garriRel.ContentCenter.Listeners.ContentRequestSuccessListener;
import garriRel.ContentCenter.Listeners.ContentRequestUpdateProgressListener;
import garriRel.Helper.Develop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentRequestList implements ContentRequestSuccessListener, ContentRequestFailedListener, ContentRequestUpdateProgressListener {
	private List<ContentRequest> processed = Collections.synchronizedList(new ArrayList<ContentRequest>());
	private List<ContentRequest> queue = new ArrayList<ContentRequest>();
	private List<ContentRequest> failedQueue = Collections.synchronizedList(new ArrayList<ContentRequest>());
	private ContentRequest currentRequest = null;
	private ContentRequestSuccessListener currentRequestSuccessHandler = null;
	private ContentRequestFailedListener currentRequestFailHandler = null;
	private ContentRequestUpdateProgressListener currentRequestUpdateProgressHandler = null;
	/**
	 * totalRequests grows with every push; finishedRequests grows with every success or failure
	 * callback.
	 */
	private int totalRequests = 0;
	private int finishedRequests = 0;
	private boolean hadError = false;

	
	public ContentRequestSuccessListener onSuccess = null;
	public ContentRequestFailedListener onFail = null;
	public ContentRequestUpdateProgressListener onProgress = null;
	
	public Object tag = null;

	public ContentRequestList() {
	}
	public ContentRequestList(Object tag) {
		this.tag = tag;
	}
	public void setTag(Object o){
		this.tag = o;
	}
	public Object getTag(){
		return tag;
	}
	
	/**
	 * This method push a new request to the end of queue
	 * 
	 * @param r
	 *            the request to push
	 * 
	 */
	public void pushRequest(ContentRequest r) {
		synchronized (queue) {
			queue.add(r);
			totalRequests += 1;
		}
	}
	
	/**
	 * 
	 * @return If the request {@code r} has been found and moved to the top position, or is the current request
	 */
	public boolean repushRequest(ContentRequest r){
		// Matching uses ContentRequest.equals (mime and url). A queued match is removed and r
		// itself is inserted at the front, so [A, B, C] with r equal to B becomes [r, A, C]. If r
		// matches the running request, only its bindObject is copied over.
		boolean found = true;
		synchronized (queue) {
			if(queue.contains(r)){
				queue.remove(queue.indexOf(r));
				queue.add(0, r);
			}else if(currentRequest != null && currentRequest.equals(r)){
				currentRequest.bindObject = r.bindObject;
			}else{
				found = false;
			}
			return found;
		}
	}

	public ContentRequest getNext() {
		synchronized (queue) {
			ContentRequest nextRequest = null;
			if (queue.size() > 0) {
				// Only one set of saved handlers exists, so the previous request should finish
				// before the next getNext. Otherwise its events reach the newer request's
				// listeners.
				currentRequest = queue.remove(0);
				currentRequestSuccessHandler = currentRequest.downloadSuccessListener;
				currentRequestFailHandler = currentRequest.downloadFailedListener;
				currentRequestUpdateProgressHandler = currentRequest.downloadUpdateProgressListener;
				currentRequest.downloadSuccessListener = this;
				currentRequest.downloadFailedListener = this;
				currentRequest.downloadUpdateProgressListener = this;
				nextRequest = currentRequest;
			}
			return nextRequest;
		}
	}

	public boolean hasMore() {
		synchronized (queue) {
			return (queue.size() > 0);
		}
	}
	
	public boolean hadError(){
		return hadError;
	}
	
	public int mainPercentage(){
		Develop.log(getClass()," "+totalRequests+" "+finishedRequests+""+(float)finishedRequests/(float)totalRequests);
		// Finished over total, times 100; 3 of 4 gives 75. With nothing pushed, the float division
		// is NaN and the cast yields 0.
		return (int)((float)finishedRequests/(float)totalRequests*100);
	}
	
	public boolean isLast(){
		// Also true for an empty list, where both counters are 0.
		return finishedRequests == totalRequests;
	}

	@Override
	public void onContentRequestSuccessListener(ContentRequest r,
			FilesystemManager.FileSpecs specs) {
		// The check against this stops endless recursion when a request passes through getNext
		// again and its saved listener is already this list.
		if(currentRequestSuccessHandler != null && currentRequestSuccessHandler != this)
			currentRequestSuccessHandler.onContentRequestSuccessListener(r, specs);//not the best solution, but works...

		finishedRequests += 1;
		if(onSuccess != null){
			onSuccess.onContentRequestSuccessListener(r, specs);
		}
	}

	@Override
	public void onContentRequestFailed(ContentRequest r,
			ContentRequestFailedListener.FailType failType) {
		if(currentRequestFailHandler != null && currentRequestFailHandler != this)
			currentRequestFailHandler.onContentRequestFailed(r, failType);//not the best solution, but works...
		// Failures count as finished, so with errors the percentage still reaches 100 and isLast
		// still turns true. hadError stays set once raised.
		finishedRequests += 1;
		
		if(onFail != null){
			onFail.onContentRequestFailed(r, failType);
		}
		hadError=true;
		failedQueue.add(r);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashing and equality depend on tag alone; two lists with equal or both-null tags are
		// equal whatever their queues hold.
		result = prime * result + ((tag == null) ? 0 : tag.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ContentRequestList other = (ContentRequestList) obj;
		if (tag == null) {
			if (other.tag != null)
				return false;
		} else if (!tag.equals(other.tag))
			return false;
		return true;
	}
	
	@Override
	public void onContentRequestUpdateProgress(ContentRequest r,
			int progress, int downloadKBPerSec, int remainingTimeInSecs) {
		// Progress is only forwarded; it never changes the request counters.
		if(currentRequestUpdateProgressHandler != null && currentRequestUpdateProgressHandler != this)
			currentRequestUpdateProgressHandler.onContentRequestUpdateProgress(r, progress, downloadKBPerSec, remainingTimeInSecs);//not the best solution, but works...
		
		if(onProgress != null){
			onProgress.onContentRequestUpdateProgress(r, progress, downloadKBPerSec, remainingTimeInSecs);
		}
	}

}
