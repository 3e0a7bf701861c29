/*
 * Keeps cookies per host and writes them back as one Cookie request header, while storing is
 * handed to ContentCenter's per-version download functions. Call setCookies only after
 * checkValidity is true, as it expects an entry for the host.
 */
package garriRel.ContentCenter;

import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cookie store: domain -> cookie name -> attributes, the cookie's own name=value among them.
 */
public class CookieManager {
	private final Map<String, Map<String, Map<String, String>>> store = new ConcurrentHashMap<String, Map<String, Map<String, String>>>();

	public Map<String, Map<String, Map<String, String>>> getCookieStore() {
		return store;
	}

	/** True when cookies are stored for the connection's host. */
	public boolean checkValidity(URLConnection connection) {
		Map<String, Map<String, String>> cookies = store.get(connection.getURL().getHost());
		return cookies != null && !cookies.isEmpty();
	}

	/** Sends the host's cookies as "name=value; name2=value2". */
	public void setCookies(URLConnection connection) {
		StringBuilder header = new StringBuilder();
		// Only the host is the key, not path or port; each value is read under the cookie's own
		// name, so sid -> {sid=abc, path=/} and lang -> {lang=it} give "sid=abc; lang=it".
		for (Map.Entry<String, Map<String, String>> cookie : store.get(connection.getURL().getHost()).entrySet()) {
			if (header.length() > 0) header.append("; ");
			header.append(cookie.getKey()).append('=').append(cookie.getValue().get(cookie.getKey()));
		}
		connection.setRequestProperty("Cookie", header.toString());
	}

	public void storeCookies(URLConnection connection) {
		ContentCenter.getInstance().downloadFunctions.storeCookies(connection);
	}
}
