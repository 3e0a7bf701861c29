package garriRel.ContentCenter.APIVersion;

import java.net.URLConnection;
import java.util.Hashtable;
import java.util.List;

import garriRel.ContentCenter.ContentRequest;

/**
 * The download functions ContentCenter uses, per Android version.
 */
public interface APIBase {
	/** The content, or null when the download failed (the request's failed listener is told). */
	public byte[] download(ContentRequest request);

	/** Stores the Set-Cookie headers of the connection in ContentCenter's cookie store. */
	public void storeCookies(URLConnection connection);

	/** Operators (keys "name", "mcc", "mnc") whose content length is not to be trusted. */
	public void setWrongMobileOperators(List<Hashtable<String, String>> data);
}
