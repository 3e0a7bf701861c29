/*
 * Download step that overrides only download and keeps everything else from API10.
 */
package garriRel.ContentCenter.APIVersion;

import android.os.AsyncTask;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.Helper.Develop;

public class API11 extends API10 {

	/**
	 * Runs ContentCenter's Downloader and waits for it. It goes on the thread pool, not the serial
	 * executor: storeCookies runs its own task on the serial executor and waits for it.
	 */
	@Override
	public byte[] download(ContentRequest request) {
		// get() blocks the caller until the task ends; an interruption, a failure in the task or a
		// null result all land in the catch and give null.
		try {
			return ContentCenter.getInstance().new Downloader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request).get().result;
		} catch (Exception e) {
			Develop.log(getClass(), "Download interrotto: " + request.url, e);
			return null;
		}
	}
}
