/*
 * Singleton that hides a request's query string by encrypting it with DesEncryptor under the
 * configured key.
 */
package garriRel.Networking;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import Configs.Configs;

import garriRel.Utils.DesEncryptor;

public class APIManager {
	private static APIManager instance = null;
	private final DesEncryptor encryptor = new DesEncryptor(Configs.KEY.toString());

	public static synchronized APIManager getInstance() {
		if (instance == null) instance = new APIManager();
		return instance;
	}

	/**
	 * The url with its query replaced by the encrypted query, URL-encoded: "base?query" becomes
	 * "base?" + encrypt(query). A url without query comes back unchanged.
	 */
	public String getRequest(String url) {
		int question = url.indexOf('?');
		if (question < 0) return url;
		return url.substring(0, question + 1) + URLEncoder.encode(encryptor.encrypt(url.substring(question + 1)), StandardCharsets.UTF_8);
	}
}
