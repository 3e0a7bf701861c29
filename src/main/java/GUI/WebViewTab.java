/*
 * Tab wrapping a JavaScript-enabled WebView whose address comes from settings. A caller may bind
 * an edition or set search info before load. load then syncs cookies, fills the template's
 * placeholders and opens the page. Each finished page triggers a user login attempt; reloadTab
 * reloads the page and unload destroys the WebView.
 */
package GUI;

import GarleNo.User;
import GarleNo.VNPDatabaseCenter;

import VNPObjects.Edizione;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import garriRel.Helper.Develop;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import team.vc.piu.VNPApplication;

/**
 * A tab showing the page of setting "url" + ID. "$1"/"$2" take a bound edition's key and heading
 * directory; search results take "$1".."$5" from setSearchInfo, URL-encoded.
 */
public class WebViewTab extends Tab {

	private String ID = null;
	private WebView webView = null;
	private Object bindedObject = null;
	private String[] searchInfo = null;

	public WebViewTab(Context context, String ID) {
		super(context);
		this.ID = ID;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Develop.log(WebViewTab.class, "LOADED: " + url);
				// A page may have signed the user in.
				User.getInstance().login();
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void bindObject(Object obj) {
		this.bindedObject = obj;
	}

	public void setSearchInfo(String query, String testata, String dal, String al, String type) {
		this.searchInfo = new String[] { query, testata, dal, al, type };
	}

	public void load() {
		// Cookies are synced before loading so the first request already carries them.
		VNPApplication.getInstance().syncCookies(getContext());
		String url = (String) VNPDatabaseCenter.getInstance().getSetting("url" + ID);
		if (bindedObject instanceof Edizione) {
			Edizione edizione = (Edizione) bindedObject;
			url = url.replace("$1", edizione.getKey()).replace("$2", edizione.getHeading().getDirectory());
		}
		// Search values fill whatever placeholders remain after the edition step, e.g. query "a b"
		// and heading "x" turn "q=$1&t=$2" into "q=a+b&t=x".
		if (searchInfo != null) {
			for (int i = 0; i < searchInfo.length; i++)
				url = url.replace("$" + (i + 1), encode(searchInfo[i]));
		}
		Develop.log(getClass(), "LOAD: " + url);
		webView.loadUrl(url);
	}

	private static String encode(String value) {
		try {
			// Null becomes an empty string, and spaces become "+" as URLEncoder does.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	public void reloadTab() {
		webView.reload();
	}

	@Override
	public void unload() {
		// After destroy the WebView must not be used, so the tab is not loaded again after this.
		webView.destroy();
	}
}
