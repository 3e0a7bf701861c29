/*
 * A singleton that answers content requests from an in-memory cache (get and push, inherited from
 * CacheManager), from previously saved files (load), or by downloading. Downloaded bytes are
 * saved, then turned into a Bitmap, JSONObject or JSONArray, String, DOM Document, File or raw
 * bytes according to the request's mime. Synchronous requests run on the caller's thread through
 * processRequest and return their result. Asynchronous requests go into a synchronized queue that
 * two QueueRunner threads drain, waking through wakeThreads and waitForNotify on this object's
 * monitor. Request lists are stacked and served newest-first by one RequestListRunner thread, and
 * all fetching goes through the APIBase chosen in postInit.
 */
package garriRel.ContentCenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Looper;

import garriRel.ContentCenter.APIVersion.API10;
import garriRel.ContentCenter.APIVersion.API11;
import garriRel.ContentCenter.APIVersion.APIBase;
import garriRel.ContentCenter.APIVersion.AndroidVersion;
import garriRel.ContentCenter.Listeners.ContentRequestFailedListener;
import garriRel.ContentCenter.Listeners.ContentRequestImageCallback;
import garriRel.ContentCenter.Listeners.ContentRequestJSONCallback;
import garriRel.ContentCenter.Listeners.ContentRequestPDFCallback;
import garriRel.ContentCenter.Listeners.ContentRequestTextCallback;
import garriRel.ContentCenter.Listeners.ContentRequestXMLCallback;
import garriRel.Helper.Develop;
import garriRel.Networking.APIManager;
import garriRel.Networking.NetworkChecker;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;




/**
 * The first getInstance call starts three threads: two queue runners and one list runner, each
 * looping until shuttingDown is set.
 */
@SuppressWarnings("deprecation")
public class ContentCenter extends CacheManager {

	/**
	 * Sets both the number of QueueRunner threads and the length of workers; each runner handles
	 * one request at a time, so at most two queued downloads are in flight.
	 */
	private static final int MAXIMUM_SIMULTANEOUS_DOWNLOADS = 2;

	/**
	 * Connect timeout in milliseconds, given to setConnectTimeout in Downloader; 10000 is ten
	 * seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Used as the BufferedInputStream size and as the chunk size for reads when the content length
	 * is unknown; 8 * 1024 is 8192 bytes.
	 */
	public static final int BUFFER_SIZE = 8 * 1024;

	private static ContentCenter instance = null;
	/**
	 * Read at the top of every runner loop; set only by shutDown.
	 */
	private boolean shuttingDown = false;

	/**
	 * FIFO of asynchronous requests: newRequest appends and each QueueRunner removes index 0. The
	 * wrapper makes single add and remove calls atomic, but the size check and the remove in
	 * QueueRunner are separate calls.
	 */
	private final List<ContentRequest> queue = Collections.synchronizedList(new ArrayList<ContentRequest>());
	private static Thread[] workers = new Thread[MAXIMUM_SIMULTANEOUS_DOWNLOADS];

	/**
	 * Shared by every download; Downloader uses it only for requests with needsCookie set.
	 */
	private CookieManager cookieManager = new CookieManager();

	/**
	 * Returns the singleton typed as its cache base, so calling it also creates the instance and
	 * starts the threads if that has not happened yet.
	 */
	public static CacheManager getCacheManager(){
		return getInstance();
	}

	/**
	 * Field initializers run before this body, so listRunner and listWorker already exist here
	 * even though they are declared further down. The runners start before postInit sets
	 * downloadFunctions, but the queue and stack are empty at first, so they only wait until a
	 * request arrives through the instance getInstance returns.
	 */
	private ContentCenter() {
		for(int i = 0; i < MAXIMUM_SIMULTANEOUS_DOWNLOADS; i++){
			workers[i] = new Thread(new QueueRunner(i));
			workers[i].start();
		}

		listWorker.setPriority(Thread.NORM_PRIORITY);
		listWorker.start();
	}

	public CookieManager getCookieManager(){
		return cookieManager;
	}

	/**
	 * postInit runs once, right after construction and before the instance is handed out.
	 */
	public static ContentCenter getInstance(){
		if(instance == null) {
			instance = new ContentCenter();
			instance.postInit();
		}

		return instance;
	}

	/**
	 * Set once in postInit: API10 when AndroidVersion.lessThan3x is true, otherwise API11.
	 * download delegates every fetch to it.
	 */
	public APIBase downloadFunctions = null;
	private void postInit(){
		downloadFunctions = (AndroidVersion.lessThan3x ? new API10() : new API11());
	}

	/**
	 * Pending lists. The list runner always serves peek(), the most recently added list, and
	 * removes a list only once its getNext returns null.
	 */
	private Stack<ContentRequestList> requestListList = new Stack<ContentRequestList>();
	/**
	 * The ID only appears in toString.
	 */
	private RequestListRunner listRunner = new RequestListRunner(1);
	private Thread listWorker = new Thread(listRunner);

	/**
	 * Builds a throwaway list holding just the tag and searches with contains, so a match depends
	 * entirely on ContentRequestList.equals.
	 */
	public boolean hasListWithTag(Object tag){
		return requestListList.contains(new ContentRequestList(tag));
	}

	/**
	 * Returns the stacked instance equal to the argument, not the argument itself, so a caller can
	 * reach the list the runner is actually draining.
	 */
	public ContentRequestList getRequestList(ContentRequestList requestList){
		int ind = requestListList.indexOf(requestList);
		return ind < 0 ? null : requestListList.get(ind);
	}

	/**
	 * Removes the first equal list; if it was the top, the runner moves on to the next one down.
	 */
	public void removeRequestList(ContentRequestList requestList){
		int ind = requestListList.indexOf(requestList);
		if(ind >= 0) requestListList.remove(ind);
	}

	/**
	 * Order of resolution: the memory cache unless cache is NOCACHE, then the saved file through
	 * load, then the network. For example, a request with redownloadIfConnected set, the device
	 * online, and syncRequest false skips load on a cache miss, is queued, and returns null; its
	 * result arrives through callbacks.
	 */
	public Object newRequest(ContentRequest newRequest){
		Object returnVal = null;

		Develop.log(getClass(), "newRequest sent");
		if(newRequest != null) {
			if(newRequest.cache != ContentRequest.CacheStates.NOCACHE){
				returnVal = get(newRequest);
				if(returnVal != null) return returnVal;
			}

			// load is skipped only when redownloadIfConnected is set and the network is connected,
			// or when justDownload is set. Offline, the saved copy is always tried first.
			if(!newRequest.redownloadIfConnected || !NetworkChecker.getInstance().isConnected()) {
				if(!newRequest.justDownload){
					returnVal = load(newRequest);
					if(returnVal != null) {
						// A value found on disk is pushed into memory, so the next newRequest
						// returns it at the cache step.
						push(newRequest, returnVal, newRequest.cache);
						return returnVal;
					}
				}
			}

			// The synchronous path returns the converted value directly. Only the save-failure and
			// success listeners fire; download callbacks never do.
			if(newRequest.syncRequest){
				returnVal = processRequest(newRequest);
			}else {
				Develop.log(getClass(), "added to queue");
				queue.add(newRequest);
				Develop.log(getClass(), "ABOUT TO NOTIFY");
				// Wakes one waiting QueueRunner; if none is waiting, the runners find the item on
				// their next loop because they check the queue before waiting.
				wakeThreads();
			}
		}

		return returnVal;
	}

	/**
	 * notify wakes a single thread waiting on this ContentCenter. Only the QueueRunners wait here;
	 * the list runner waits on its own monitor.
	 */
	private synchronized void wakeThreads(){
		notify();
		Develop.log(getClass(), "NOTIFIED");
	}

	/**
	 * wait releases the monitor while blocked. An interrupt is only printed, and the runner loop
	 * then checks the queue again.
	 */
	private synchronized void waitForNotify(){
		Develop.log(getClass(), "WAITING");
		try {
			// Checked under the lock wakeThreads takes, so a request added just before is not missed
			if(queue.isEmpty()) wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void shutDown(){

		// Only sets the flag and wakes no one, so a runner already in wait stays blocked until the
		// next notify.
		shuttingDown = true;
	}

	/**
	 * Pushing onto the stack puts the new list ahead of all older ones; wakeThread then rouses the
	 * list runner if it is idle.
	 */
	public void processRequestList(ContentRequestList newList){
		requestListList.add(newList);
		listRunner.wakeThread();
	}

	/**
	 * Runs on listWorker. Each pass takes one request from the top list and serves it from its
	 * saved file if present; otherwise it downloads, saves, converts and caches it, then calls the
	 * request's callback.
	 */
	private class RequestListRunner implements Runnable{
		private int threadID = -1;
		public RequestListRunner(int threadID){
			this.threadID = threadID;
		}

		public String toString(){
			return getClass() + " ID["+threadID+"]";
		}

		/**
		 * notifyAll on this runner object, the same monitor its waitForNotify waits on.
		 */
		private synchronized void wakeThread(){
			notifyAll();
		}

		private synchronized void waitForNotify(){
			try {
				// The emptiness check uses the same lock as wakeThread, so a list added in between
				// is not missed.
				if(requestListList.isEmpty()) wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			Develop.log(getClass(), "entered queue");
			while(!shuttingDown){
				Develop.log(getClass(), "Looping");

				if(requestListList.size() > 0){
					// Under the stack's lock, so a list added meanwhile does not break the iteration
					synchronized(requestListList) {
						for(ContentRequestList l : requestListList){
							Develop.log(getClass(), "LIST: "+l.tag);
						}
					}

					ContentRequestList currentList = requestListList.peek();

					Develop.log(getClass(), "PICKED: "+currentList.tag);

					// A null here means the top list is exhausted; removing it lets the next pass
					// pick the new top.
					ContentRequest request = currentList.getNext();

					if(request == null)	{
						requestListList.remove(currentList);
						continue;
					}

					// Served from disk only, without the memory cache. The result's type depends
					// on the mime and is cast per case below, and nothing read here is pushed into
					// memory.
					Object objRequested = load(request);

					if(objRequested != null) {

						// Mimes without a case get no callback on this disk path.
						switch (request.mime) {
							case JPEG:
							case PNG:
							case BITMAP:
							case IMAGE: {
								if (request.downloadCallback != null)
									((ContentRequestImageCallback) request.downloadCallback).onDownloadFinished((Bitmap) objRequested, request);
							}
							break;
							case HTML:
							case TEXT: {
								if (request.downloadCallback != null)
									((ContentRequestTextCallback) request.downloadCallback).onDownloadFinished((String) objRequested);
							}
							break;
							case XML: {
								// The file holds the XML text, parsed here as a download is
								if (request.downloadCallback != null) {
									ContentRequestXMLCallback callback = (ContentRequestXMLCallback) request.downloadCallback;
									try {
										callback.onDownloadFinished(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(((String) objRequested).getBytes())));
									} catch (Exception e) {
										callback.onDownloadFinishedButFailedParsing((String) objRequested);
									}
								}
							}
							break;
							case PDF: {
								if (request.downloadCallback != null) {
									ContentRequestPDFCallback callback = (ContentRequestPDFCallback) request.downloadCallback;
									callback.onDownloadFinished((File) objRequested, request);
								}
							}
							break;
							case JSON: {
								// The loaded object's runtime class picks the callback: JSONObject
								// or JSONArray go to onDownloadFinished, and anything else is
								// passed as a String to onDownloadFinishedButFailedParsing.
								Class objClass = objRequested.getClass();

								if (objClass.equals(JSONObject.class)) {
									if (request.downloadCallback != null) {
										ContentRequestJSONCallback callback = (ContentRequestJSONCallback) request.downloadCallback;
										callback.onDownloadFinished((JSONObject) objRequested, request);
									}
								} else if (objClass.equals(JSONArray.class)) {
									if (request.downloadCallback != null) {
										ContentRequestJSONCallback callback = (ContentRequestJSONCallback) request.downloadCallback;
										callback.onDownloadFinished((JSONArray) objRequested, request);
									}
								} else {
									if (request.downloadCallback != null) {
										ContentRequestJSONCallback callback = (ContentRequestJSONCallback) request.downloadCallback;
										callback.onDownloadFinishedButFailedParsing((String) objRequested, request);
									}
								}
							}
							break;
						}
					} else {
						// Nothing saved yet, so fetch. A null result drops this request and the
						// loop moves to the next one.
						byte[] content = download(request);

						if(content == null) continue;

						// The bytes are written before parsing, so a later load can find them even
						// if parsing fails; specs reports success and the saved fileUrl.
						FilesystemManager.FileSpecs specs = manageRWOperation(content, request);

						if(!specs.succeeded) {
							if(request.downloadFailedListener != null) request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.ON_SAVE);
							continue;
						}

						// This fires after the save but before parsing, so it is called even when
						// parsing below fails.
						if(request.downloadSuccessListener != null) request.downloadSuccessListener.onContentRequestSuccessListener(request, specs);



						Bitmap b = null;

						switch(request.mime) {
							case JPEG:
							case PNG:
							case BITMAP:
							case IMAGE: {
								// inPurgeable and inInputShareable are deprecated options, hence
								// the class-level SuppressWarnings; inTempStorage is a 32 KiB
								// scratch buffer for decoding.
								BitmapFactory.Options bfOptions = new BitmapFactory.Options();
								bfOptions.inDither = false;
								bfOptions.inPurgeable = true;
								bfOptions.inInputShareable = true;
								bfOptions.inTempStorage = new byte[32 * 1024];

								// decodeByteArray returns null when the bytes are not a decodable
								// image, and that null is what gets pushed and passed on.
								b = BitmapFactory.decodeByteArray(content, 0, content.length, bfOptions);
								objRequested = b;

								push(request, objRequested, request.cache);

								if(request.downloadCallback != null){
									ContentRequestImageCallback callback = (ContentRequestImageCallback) request.downloadCallback;
									callback.onDownloadFinished(b, request);
								}
							}break;
							// PDFs are not pushed into memory; the callback gets a File for the
							// path manageRWOperation saved to.
							case PDF: {
								if(request.downloadCallback != null){
									ContentRequestPDFCallback callback = (ContentRequestPDFCallback)request.downloadCallback;
									callback.onDownloadFinished(new File(specs.fileUrl), request);
								}
							}break;
							// Tries an object first, then an array. For example, "[1,2]" fails as
							// JSONObject and succeeds as JSONArray. If both fail, the raw string
							// goes to the failure callback and nothing is cached.
							case JSON: {
								JSONObject tempJSONObj = null;
								JSONArray tempJSONArr = null;
								String jsonStr = new String(content);
								try {
									tempJSONObj = new JSONObject(jsonStr);
									objRequested = tempJSONObj;

									push(request, objRequested, request.cache);

									if(request.downloadCallback != null){
										ContentRequestJSONCallback callback = (ContentRequestJSONCallback)request.downloadCallback;
										callback.onDownloadFinished(tempJSONObj, request);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									try {
										tempJSONArr = new JSONArray(jsonStr);
										objRequested = tempJSONArr;

										push(request, objRequested, request.cache);

										if(request.downloadCallback != null){
											ContentRequestJSONCallback callback = (ContentRequestJSONCallback)request.downloadCallback;
											callback.onDownloadFinished(tempJSONArr, request);
										}
									} catch (JSONException e1) {
										e1.printStackTrace();

										if(request.downloadCallback != null){
											ContentRequestJSONCallback callback = (ContentRequestJSONCallback)request.downloadCallback;
											callback.onDownloadFinishedButFailedParsing(jsonStr, request);
										}
									}
								}
							}
							break;
							case HTML:
							case TEXT: {
								// new String(byte[]) decodes with the platform default charset.
								String str = new String(content);

								objRequested = str;

								push(request, objRequested, request.cache);

								if(request.downloadCallback != null){
									ContentRequestTextCallback callback = (ContentRequestTextCallback)request.downloadCallback;
									callback.onDownloadFinished(str);
								}
							}
							break;
							// Any of the three parser exceptions sends the raw text to
							// onDownloadFinishedButFailedParsing; only a parsed Document is
							// cached.
							case XML: {
								objRequested = null;
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								try {
									DocumentBuilder db = dbf.newDocumentBuilder();
									Document doc = db.parse(new ByteArrayInputStream(content));

									objRequested = doc;

									push(request, objRequested, request.cache);

									if(request.downloadCallback != null){
										ContentRequestXMLCallback callback = (ContentRequestXMLCallback)request.downloadCallback;
										callback.onDownloadFinished(doc);
									}
								} catch (ParserConfigurationException e) {
									e.printStackTrace();

									if(request.downloadCallback != null){
										String str = new String(content);
										ContentRequestXMLCallback callback = (ContentRequestXMLCallback)request.downloadCallback;
										callback.onDownloadFinishedButFailedParsing(str);
									}
								} catch (SAXException e) {
									e.printStackTrace();

									if(request.downloadCallback != null){
										String str = new String(content);
										ContentRequestXMLCallback callback = (ContentRequestXMLCallback)request.downloadCallback;
										callback.onDownloadFinishedButFailedParsing(str);
									}
								} catch (IOException e) {
									e.printStackTrace();

									if(request.downloadCallback != null){
										String str = new String(content);
										ContentRequestXMLCallback callback = (ContentRequestXMLCallback)request.downloadCallback;
										callback.onDownloadFinishedButFailedParsing(str);
									}
								}
							} break;
							// Other mimes cache the raw bytes and call no callback.
							default:{
								objRequested = content;

								push(request, objRequested, request.cache);
							}break;
						}

						// Dropping the reference lets the array be collected before the next pass
						// possibly blocks in waitForNotify.
						content = null;





					}

				}else{
					// Idle until processRequestList calls wakeThread.
					waitForNotify();
				}
			}
		}
	}

	/**
	 * Used by newRequest for syncRequest. It downloads, saves, fires the success listener, then
	 * converts without pushing to memory or calling download callbacks. It returns null after a
	 * failed download, a failed save, or when justDownload is set. A JSON or XML body that fails
	 * to parse comes back as its raw String, so callers must check the returned type.
	 */
	private Object processRequest(ContentRequest request){
		Object objRequested = null;
		byte[] content = download(request);

		if(content == null) return objRequested;

		FilesystemManager.FileSpecs specs = manageRWOperation(content, request);

		if(!specs.succeeded) {
			if(request.downloadFailedListener != null) request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.ON_SAVE);
			return objRequested;
		}

		if(request.downloadSuccessListener != null) request.downloadSuccessListener.onContentRequestSuccessListener(request, specs);


		Bitmap b = null;

		// With justDownload, the file is still saved and the success listener still fires, but the
		// method returns null.
		if(!request.justDownload) {
			switch (request.mime) {
				case JPEG:
				case PNG:
				case BITMAP:
				case IMAGE: {
					BitmapFactory.Options bfOptions = new BitmapFactory.Options();
					bfOptions.inDither = false;
					bfOptions.inPurgeable = true;
					bfOptions.inInputShareable = true;
					bfOptions.inTempStorage = new byte[32 * 1024];

					b = BitmapFactory.decodeByteArray(content, 0, content.length, bfOptions);
					objRequested = b;
				}
				break;
				case PDF: {
					// Returns a File for the saved path rather than the bytes.
					objRequested = new File(specs.fileUrl);
				}
				break;
				case JSON: {
					JSONObject tempJSONObj = null;
					JSONArray tempJSONArr = null;
					String jsonStr = new String(content);
					try {
						tempJSONObj = new JSONObject(jsonStr);
						objRequested = tempJSONObj;

					} catch (JSONException e) {
						e.printStackTrace();
						try {
							tempJSONArr = new JSONArray(jsonStr);
							objRequested = tempJSONArr;
						} catch (JSONException e1) {
							e1.printStackTrace();
							objRequested = jsonStr;
						}
					}
				}
				break;
				case HTML:
				case TEXT: {
					String str = new String(content);
					objRequested = str;
				}
				break;
				case XML: {
					objRequested = null;
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(new ByteArrayInputStream(content));
						objRequested = doc;
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						objRequested = new String(content);
					} catch (SAXException e) {
						e.printStackTrace();
						objRequested = new String(content);
					} catch (IOException e) {
						e.printStackTrace();
						objRequested = new String(content);
					}
				}
				break;
				default: {
					objRequested = content;
				}
				break;
			}

			content = null;
		}else{
			content = null;
			objRequested = null;
		}

		return objRequested;
	}

	/**
	 * Each of the two instances loops on the shared queue: it removes the head, downloads, saves,
	 * converts by mime, pushes the result into memory and calls the callback. It never tries load,
	 * because newRequest has already done that before queuing.
	 */
	private class QueueRunner implements Runnable {
		private int threadID = -1;
		public QueueRunner(int threadID){
			this.threadID = threadID;
		}

		public void run() {
			// Gives this thread a Looper, so code running on it can create objects that require
			// one; Looper.loop is never called here.
			Looper.prepare();
			Develop.log(getClass(), "prepared " + threadID);
			while(!shuttingDown){
				Develop.log(getClass(), "Looping " + threadID);

				if(queue.size() > 0) {
					Develop.log(getClass(), "Elaboro oggetto "+threadID);

					ContentRequest request = null;

					// The other runner can empty the queue between the size check and this call,
					// making remove(0) throw; the catch simply restarts the loop.
					try{
						request = queue.remove(0);
					}catch (Exception e){
						continue;
					}

					Develop.log(getClass(), "CR: "+request.url);

					byte[] content = download(request);

					Develop.log(getClass(), "CR: "+content);

					// A null download drops the request; nothing retries it.
					if(content == null) continue;

					FilesystemManager.FileSpecs specs = manageRWOperation(content, request);

					if(!specs.succeeded) {
						if(request.downloadFailedListener != null) request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.ON_SAVE);
						continue;
					}

					if(request.downloadSuccessListener != null) request.downloadSuccessListener.onContentRequestSuccessListener(request, specs);


					Object objRequested = null;

						Bitmap b = null;

						switch(request.mime) {
							case JPEG:
							case PNG:
							// Same conversion and callback rules as the download branch of
							// RequestListRunner.
							case BITMAP:
							case IMAGE: {
								BitmapFactory.Options bfOptions = new BitmapFactory.Options();
								bfOptions.inDither = false;
								bfOptions.inPurgeable = true;
								bfOptions.inInputShareable = true;
								bfOptions.inTempStorage = new byte[32 * 1024];

								b = BitmapFactory.decodeByteArray(content, 0, content.length, bfOptions);
								objRequested = b;

								push(request, objRequested, request.cache);

								if(request.downloadCallback != null){
									ContentRequestImageCallback callback = (ContentRequestImageCallback) request.downloadCallback;
									callback.onDownloadFinished(b, request);
								}
							}break;
							case PDF: {
								if(request.downloadCallback != null){
									ContentRequestPDFCallback callback = (ContentRequestPDFCallback)request.downloadCallback;
									callback.onDownloadFinished(new File(specs.fileUrl), request);
								}
							}break;
							case JSON: {
								JSONObject tempJSONObj = null;
								JSONArray tempJSONArr = null;
								String jsonStr = new String(content);
								try {
									tempJSONObj = new JSONObject(jsonStr);
									objRequested = tempJSONObj;

									push(request, objRequested, request.cache);

									if(request.downloadCallback != null){
										ContentRequestJSONCallback callback = (ContentRequestJSONCallback)request.downloadCallback;
										callback.onDownloadFinished(tempJSONObj, request);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									try {
										tempJSONArr = new JSONArray(jsonStr);
										objRequested = tempJSONArr;

										push(request, objRequested, request.cache);

										if(request.downloadCallback != null){
											ContentRequestJSONCallback callback = (ContentRequestJSONCallback)request.downloadCallback;
											callback.onDownloadFinished(tempJSONArr, request);
										}
									} catch (JSONException e1) {
										e1.printStackTrace();

										if(request.downloadCallback != null){
											ContentRequestJSONCallback callback = (ContentRequestJSONCallback)request.downloadCallback;
											callback.onDownloadFinishedButFailedParsing(jsonStr, request);
										}
									}
								}
							}
							break;
							case HTML:
							case TEXT: {
								String str = new String(content);

								objRequested = str;

								push(request, objRequested, request.cache);

								if(request.downloadCallback != null){
									ContentRequestTextCallback callback = (ContentRequestTextCallback)request.downloadCallback;
									callback.onDownloadFinished(str);
								}
							}
							break;
							case XML: {
								objRequested = null;
								DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
								try {
									DocumentBuilder db = dbf.newDocumentBuilder();
									Document doc = db.parse(new ByteArrayInputStream(content));

									objRequested = doc;

									push(request, objRequested, request.cache);

									if(request.downloadCallback != null){
										ContentRequestXMLCallback callback = (ContentRequestXMLCallback)request.downloadCallback;
										callback.onDownloadFinished(doc);
									}
								} catch (ParserConfigurationException e) {
									e.printStackTrace();

									if(request.downloadCallback != null){
										String str = new String(content);
										ContentRequestXMLCallback callback = (ContentRequestXMLCallback)request.downloadCallback;
										callback.onDownloadFinishedButFailedParsing(str);
									}
								} catch (SAXException e) {
									e.printStackTrace();

									if(request.downloadCallback != null){
										String str = new String(content);
										ContentRequestXMLCallback callback = (ContentRequestXMLCallback)request.downloadCallback;
										callback.onDownloadFinishedButFailedParsing(str);
									}
								} catch (IOException e) {
									e.printStackTrace();

									if(request.downloadCallback != null){
										String str = new String(content);
										ContentRequestXMLCallback callback = (ContentRequestXMLCallback)request.downloadCallback;
										callback.onDownloadFinishedButFailedParsing(str);
									}
								}
							} break;
							default:{
								objRequested = content;

								push(request, objRequested, request.cache);
							}break;
						}

						// Releases the array before the next loop iteration.
						content = null;






				}else{
					Develop.log(getClass(), "Aspetto un nuovo oggetto "+threadID);
					// Waits on the ContentCenter monitor until newRequest calls wakeThreads.
					waitForNotify();
				}
			}
		}
	}

	/**
	 * Every network fetch in this class passes through here; downloadFunctions is assigned in
	 * postInit.
	 */
	private byte[] download(ContentRequest request) {
		Develop.log(getClass(), "CR: Act 1 "+android.os.Build.VERSION.SDK_INT+" 11");

		return downloadFunctions.download(request);
	}

	/**
	 * Mutable holder for Downloader's result; a null result means the download failed or was
	 * rejected.
	 */
	public class ByteArr{
		public byte[] result = null;
	}

	/**
	 * An AsyncTask that reads the first request's URL into memory, reporting start, progress and
	 * failure to the request's listeners.
	 */
	public class Downloader extends AsyncTask<ContentRequest, Void, ByteArr> {
		@Override
		protected ByteArr doInBackground(ContentRequest... requests) {
			InputStream input = null;
			BufferedInputStream bis = null;

			// Set back to null when the download fails midway, so no partial data is returned
			byte[] data = null;

			Develop.log(getClass(), "CR: Doing in background");

			ContentRequest request = requests[0];

			try {
				String urlStr = request.url;

				Develop.log(getClass(), "CR: 1");

				// Encryption through APIManager happens before preparseHandler, so the handler
				// sees the rewritten URL.
				if(request.needsCrypt) urlStr = APIManager.getInstance().getRequest(urlStr);

				if(request.preparseHandler != null){
					urlStr = request.preparseHandler.preparseUrl(urlStr);
				}

				URL url = new URL(urlStr);

				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(CONNECTION_TIMEOUT);

				if(request.downloadStartedListener != null) request.downloadStartedListener.onContentRequestStarted(request);

				Develop.log(getClass(), "CR: 1/2");
				// Cookies are set before connect, since URLConnection rejects request-property
				// changes once connected. Stored cookies are added only when checkValidity passes,
				// but storeCookies runs for every needsCookie request.
				if(request.needsCookie) {
					Develop.log(getClass(), "CR: c1");
					if (cookieManager.checkValidity(connection)) {
						Develop.log(getClass(), "CR: c2");
						cookieManager.setCookies(connection);
						Develop.log(getClass(), "CR: c3");
					}
					Develop.log(getClass(), "CR: c4");
					cookieManager.storeCookies(connection);
					Develop.log(getClass(), "CR: c5");
				}

				Develop.log(getClass(), "CR: 2");


				// A connect failure is only logged; getInputStream connects again below, and its
				// IOException is reported as IO_EXCEPTION.
				try {
					connection.connect();
				} catch (Exception e) {
					Develop.log(getClass(), "ECCEZIONE: " + e.getMessage(), e);
				}

				Develop.log(getClass(), new StringBuilder("CC (").append(request.url).append(") ").append(connection).toString());

				String contentType = null;

				// Any failure leaves contentType null, and a null type skips the mime check.
				try {
					contentType = connection.getContentType();
				} catch (Exception e) {
				}

				// Rejects when a known Content-Type fails request.mime.isValid, reports
				// INVALID_MIME, and returns a ByteArr whose result is null.
				if (!request.mime.isValid(contentType) && contentType != null) {
					Develop.log(getClass(), new StringBuilder("[INVALID_MIME] (").append(request.url).append(") EXPECTED: ").append(request.mime).append(" RECEIVED: ").append(contentType).toString());
					if (request.downloadFailedListener != null)
						request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.INVALID_MIME);
					return new ByteArr();
				}
				input = connection.getInputStream();

				int bytesRead = 0, totalBytesRead = 0;
				// getContentLength returns -1 when the length is unknown; both that and 0 take the
				// chunked branch.
				int fileLength = connection.getContentLength();

				Develop.log(getClass(), "CR: 3");

				bis = new BufferedInputStream(input, BUFFER_SIZE);

				int length = 0;

				// An initial progress call reporting 0 of fileLength bytes, before any read.
				if (request.downloadUpdateProgressListener != null)
					request.downloadUpdateProgressListener.onContentRequestUpdateProgress(request, totalBytesRead, bytesRead, fileLength);

				// Known length: the array is allocated once and filled until full or end of
				// stream. For example, with fileLength 20000, reads of 8192, 8192 and 3616 fill
				// it; if the stream ends at 15000, the totals differ and DATA_LENGHT is reported.
				if(fileLength > 0) {
					data = new byte[fileLength];

					while ((totalBytesRead != fileLength) && (bytesRead = bis.read(data, totalBytesRead, data.length - totalBytesRead)) != -1) {
						totalBytesRead += bytesRead;

						if (request.downloadUpdateProgressListener != null)
							request.downloadUpdateProgressListener.onContentRequestUpdateProgress(request, totalBytesRead, bytesRead, fileLength);
					}

					bis.close();

					if (totalBytesRead != fileLength) {
						if (request.downloadFailedListener != null)
							request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.DATA_LENGHT);
						return new ByteArr();
					}
				}else {
					// Unknown length: every read of n bytes copies into a new array of data.length
					// + n. For example, chunks of 8192 then 100 give arrays of 8192 then 8292
					// bytes.
					data = new byte[0];

					// A fresh wrapper over the same input; nothing was read through the one
					// created above, so no buffered bytes are lost.
					bis = new BufferedInputStream(input, BUFFER_SIZE);
					byte[] buffer = new byte[BUFFER_SIZE];

					while ((length = bis.read(buffer)) >= 0) {
						totalBytesRead += length;

						if (request.downloadUpdateProgressListener != null)
							request.downloadUpdateProgressListener.onContentRequestUpdateProgress(request, totalBytesRead, length, fileLength);

						byte[] temp = new byte[data.length + length];

						System.arraycopy(data, 0, temp, 0, data.length);
						System.arraycopy(buffer, 0, temp, data.length, length);

						data = temp;

						buffer = new byte[BUFFER_SIZE];
					}

					bis.close();
				}
			} catch (MalformedURLException e) {
				Develop.log(getClass(), "CR: Error " + e.getMessage() + " " + request.url);
				if (request.downloadFailedListener != null)
					request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.MALFORMED_URL);
			} catch (IOException e) {
				Develop.log(getClass(), "CR: Error 21");
				data = null;
				if (request.downloadFailedListener != null)
					request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.IO_EXCEPTION);
			} finally {
				// Closes the raw stream and the wrapper. On the success path bis is already
				// closed, and closing it again is harmless.
				try {
					if (input != null) input.close();
					if (bis != null) bis.close();
				} catch (IOException e) {
				}
			}

			Develop.log(getClass(), "CR: Qui");
			// result holds the full body on success and null after an exception.
			ByteArr arr = new ByteArr();
			arr.result = data;
			return arr;
		}
	}


}
