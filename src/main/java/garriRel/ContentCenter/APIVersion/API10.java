/*
 * Downloads the bytes behind a ContentRequest over a URLConnection, reporting start, progress and
 * failure through the request's own listeners, and parses Set-Cookie response headers into the
 * cookie store shared with ContentCenter's CookieManager. download rewrites the URL, optionally
 * attaches and records cookies, checks the MIME type, then reads either into one array sized by
 * Content-Length or into an array grown chunk by chunk. Content-Length is ignored when the
 * device's network operator matches an entry given to setWrongMobileOperators, so that call must
 * come before download to have any effect. storeCookies parses on an AsyncTask but blocks until it
 * finishes.
 */
package garriRel.ContentCenter.APIVersion;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.CookieManager;
import garriRel.ContentCenter.Listeners.ContentRequestFailedListener;
import garriRel.Helper.UniversalGetter;
import garriRel.Networking.APIManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutionException;

public class API10 implements APIBase {
	/**
	 * Each entry needs "mcc" and "mnc" keys; while this stays null no operator check runs and
	 * Content-Length is always used.
	 */
	private List<Hashtable<String, String>> wrongMobileOperators = null;
	
	@Override
	public byte[] download(ContentRequest request) {
		InputStream input = null;
		BufferedInputStream output = null;

		byte[] data = null;
		
		try 
		{
			String urlString = request.url;
			// Encryption is applied first, so a preparse handler receives the already rewritten
			// URL.
			if (request.needsCrypt) urlString = APIManager.getInstance().getRequest(urlString);
			if (request.preparseHandler != null) urlString = request.preparseHandler.preparseUrl(urlString);
			
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(ContentCenter.CONNECTION_TIMEOUT);
			
			if (request.downloadStartedListener != null) request.downloadStartedListener.onContentRequestStarted(request);
			
			if (request.needsCookie){
				// Stored cookies are attached only when checkValidity accepts the connection, but
				// cookies from the response are recorded either way.
				if (cookieManager.checkValidity(connection)) cookieManager.setCookies(connection);
				cookieManager.storeCookies(connection);
			}
			
			// A failed connect is swallowed here; the error then shows up when the content type or
			// input stream is requested below.
			try {
				connection.connect();
			} catch (Exception e){
				
			}
			
			String incomingType = connection.getContentType();
			
			// A null content type passes this check, so a response without that header is still
			// read.
			if (!request.mime.isValid(incomingType) && incomingType != null) {
				
				// Unhandled content type
				if (request.downloadFailedListener != null) request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.INVALID_MIME);
				return null;
				
			} else {
				input = connection.getInputStream();
				
				int offset = 0;
				int nRead = 0;
				int contentLength = -1;
				
				boolean untrustedContentLength = false;
				
				if (wrongMobileOperators != null){
					TelephonyManager manager = (TelephonyManager) UniversalGetter.getContext().getSystemService(Context.TELEPHONY_SERVICE);
					String networkOperator = manager.getNetworkOperator();
					
					for (Hashtable<String, String> hashtable : wrongMobileOperators){
						// An operator string is MCC followed by MNC, e.g. "222" and "10" give
						// "22210", which is compared with the device's current network operator.
						String mobileOperator =  hashtable.get("mcc") + hashtable.get("mnc");
						
						if (mobileOperator.equals(networkOperator)) {
							untrustedContentLength = true;
							break;
						}
					}
				}
				
				if (!untrustedContentLength){
					// The content length is not trusted on the listed mobile operators
					contentLength = connection.getContentLength();
				}
				
				output = new BufferedInputStream(input, ContentCenter.BUFFER_SIZE);
				
				// The first progress call reports offset 0, nRead 0 and a contentLength of -1 when
				// the length is unknown or untrusted.
				if (request.downloadUpdateProgressListener!=null) request.downloadUpdateProgressListener.onContentRequestUpdateProgress(request, offset, nRead, contentLength);
				
				// getContentLength gives -1 when unknown, so both -1 and 0 take the growing-array
				// branch.
				if (contentLength > 0){
					data = new byte[contentLength];
					
					while (offset < contentLength) {
						// A read may return fewer bytes than asked, so the loop keeps filling from
						// offset, e.g. 600 then 400 bytes for a length of 1000.
						nRead = output.read(data, offset, data.length - offset);
						if (nRead == -1) {
							break;
						} else offset += nRead;
						
						if (request.downloadUpdateProgressListener!=null) request.downloadUpdateProgressListener.onContentRequestUpdateProgress(request, offset, nRead, contentLength);
					}
					output.close();
					
					// A stream that ends early, e.g. at 700 of 1000 bytes, is reported as
					// DATA_LENGHT and yields null instead of a partly filled array.
					if (offset != contentLength) {
						if (request.downloadFailedListener != null) request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.DATA_LENGHT);
						return null;
					}
				} else {
					output = new BufferedInputStream(input, ContentCenter.BUFFER_SIZE);
					
					int bufLength = ContentCenter.BUFFER_SIZE;
					data = new byte[0];
					byte[] buf = new byte[bufLength];
					
					byte[] temp2;

					// Unknown length: grow the data array chunk by chunk
					while (true) {
						nRead = output.read(buf);
						if (nRead < 0){
							break;
						}
						offset += nRead;
						if (request.downloadUpdateProgressListener!=null) request.downloadUpdateProgressListener.onContentRequestUpdateProgress(request, offset, nRead, contentLength);
						// Every chunk allocates a new array of the combined size and copies both
						// parts, so total copying grows with the square of the body size.
						temp2 = new byte[data.length + nRead];
						System.arraycopy(data, 0, temp2, 0, data.length);
						System.arraycopy(buf, 0, temp2, data.length, nRead);
						data = temp2;
						
						buf = new byte[bufLength];
					}
					
					output.close();
				}
				
				return data;
			}
		} 
		catch (MalformedURLException e) 
		{
			// No return here; control falls through to the final return null.
			if (request.downloadFailedListener != null) request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.MALFORMED_URL);
		}
		catch (IOException e) 
		{
			if (request.downloadFailedListener != null) request.downloadFailedListener.onContentRequestFailed(request, ContentRequestFailedListener.FailType.IO_EXCEPTION);
			return null;
		}
		finally
		{
			// Both streams are closed again here on every path, including early returns; close
			// errors are ignored.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				// Do nothing...
			}
			
		}
		return null;
	}

	
	/**
	 * Both fields are set when the object is constructed, so ContentCenter must already provide
	 * its CookieManager by then.
	 */
	CookieManager cookieManager = ContentCenter.getInstance().getCookieManager();
	
	Map<String, Map<String, Map<String, String>>> store = cookieManager.getCookieStore();
	
	/**
	 * Walks the response header fields from index 1 until a null key, turning each Set-Cookie
	 * header into a map from cookie name to value plus its attributes.
	 */
	class CookieStorer extends AsyncTask<URLConnection, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(URLConnection... connections) {
			try {
				URLConnection connection = connections[0];
				
				String domainName = connection.getURL().getHost();
				
				Map<String, Map<String, String>> domainStore;
				// Cookies are grouped by host only, so different ports or paths on one host share
				// a map.
				if (store.containsKey(domainName)) {
					domainStore = store.get(domainName);
				} else {
					domainStore = new HashMap<String, Map<String, String>>();
					store.put(domainName, domainStore);
				}

				for (int i = 1;; i++) {
					String headerKey = connection.getHeaderFieldKey(i);

					if (headerKey == null) {
						break;
					}

					if (headerKey.equalsIgnoreCase("Set-Cookie")) {
						Map<String, String> cookie = new HashMap<String, String>();

						StringTokenizer st = new StringTokenizer(connection.getHeaderField(i), ";");

						// the specification dictates that the first name/value
						// pair in the string is the cookie name and value, so let's handle them as a cookie;
						// the subsequent values in the cookie are in the
						// "NAME=VALUE" format, or a bare flag such as HttpOnly
						if (st.hasMoreTokens()) {
							String token = st.nextToken();

							// The first token must contain '='; otherwise substring throws, the
							// outer catch logs it and the remaining headers are skipped.
							String name = token.substring(0,
									token.indexOf('='));
							String value = token.substring(
									token.indexOf('=') + 1, token.length());
							
							// A later Set-Cookie with the same name on the same host replaces this
							// map.
							domainStore.put(name, cookie);
							cookie.put(name, value);
						}
						
						while (st.hasMoreTokens()) {
							String token = st.nextToken();
							// Bare flags such as HttpOnly get an empty value; attribute keys are
							// lowercased but keep the space that follows ';'.
							if (token.indexOf('=') < 0) token += "=";
							cookie.put(token.substring(0, token.indexOf('='))
									.toLowerCase(), token.substring(
									token.indexOf('=') + 1, token.length()));
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// true is returned even when parsing failed.
			return true;
		}
	}

	@Override
	public void storeCookies(URLConnection connection) {
		if (connection == null) return;
		
		try {
			// get() makes the caller wait for the background parse; interruption and execution
			// errors are ignored.
			new CookieStorer().execute(connection).get();
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		}		
	}

	@Override
	public void setWrongMobileOperators(List<Hashtable<String, String>> data) {
		// The list is kept by reference, not copied.
		wrongMobileOperators = data;
	}
}
