/*
 * Exercises the content center against the local server in TestSupport, plus ad hoc servers for a
 * broken download and for cookies. Each request gets a Rec that stores what its callback received
 * and appends itself to the shared order list, so a test can wait for callbacks and check their
 * sequence. The tests cover parsing per MIME type, answers from the memory cache and from saved
 * files, failures that leave nothing behind, sequential request lists, cookie handling and copying
 * cookies into the WebView cookie manager.
 */
package team.vc.piu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.ContentRequestList;
import garriRel.ContentCenter.FilesystemManager;
import garriRel.ContentCenter.MIME;
import garriRel.ContentCenter.Listeners.ContentRequestFailedListener;
import garriRel.ContentCenter.Listeners.ContentRequestImageCallback;
import garriRel.ContentCenter.Listeners.ContentRequestJSONCallback;
import garriRel.ContentCenter.Listeners.ContentRequestTextCallback;
import garriRel.ContentCenter.Listeners.ContentRequestXMLCallback;
import garriRel.Helper.UniversalGetter;

/**
 * Robolectric supplies the Android classes these tests touch, such as Bitmap and the WebView
 * CookieManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentCenterTest {

	/** Keeps what one request's callbacks received. */
	static class Rec implements ContentRequestXMLCallback, ContentRequestTextCallback, ContentRequestImageCallback, ContentRequestJSONCallback, ContentRequestFailedListener {
		/**
		 * Every Rec of a test shares this list, and each callback appends the Rec once, so its
		 * size counts the callbacks delivered so far.
		 */
		final List<Object> order;
		/**
		 * Volatile so that a value written from a callback thread is seen by the test thread
		 * polling it in await.
		 */
		volatile Object result;

		Rec(List<Object> order) {
			this.order = order;
		}

		/**
		 * The result is set before the Rec is appended, so once a wait on the order size succeeds,
		 * every counted Rec already holds its result.
		 */
		void got(Object o) {
			result = o;
			order.add(this);
		}

		public void onDownloadFinished(Document doc) { got(doc); }
		/**
		 * XML that downloaded but could not be parsed arrives as raw text and is stored like any
		 * other result.
		 */
		public void onDownloadFinishedButFailedParsing(String text) { got(text); }
		public void onDownloadFinished(String text) { got(text); }
		public void onDownloadFinished(Bitmap bitmap, ContentRequest r) { got(bitmap); }
		public void onDownloadFinished(JSONArray a, ContentRequest r) { got(a); }
		public void onDownloadFinished(JSONObject o, ContentRequest r) { got(o); }
		public void onDownloadFinishedButFailedParsing(String text, ContentRequest r) { got(text); }
		/**
		 * A failure stores the FailType itself as the result, so tests recognise a failure by
		 * comparing the result with a FailType constant.
		 */
		public void onContentRequestFailed(ContentRequest r, FailType type) { got(type); }
	}

	/**
	 * Synchronized because callbacks of different requests may append at the same time.
	 */
	final List<Object> order = Collections.synchronizedList(new ArrayList<Object>());

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		TestSupport.open();
	}

	ContentRequest request(String path, MIME mime, Rec rec) {
		// The path may carry a query string, so it is appended to the base URL unchanged.
		ContentRequest r = new ContentRequest("http://127.0.0.1:" + TestSupport.server.port() + path, mime);
		r.downloadCallback = rec;
		r.downloadFailedListener = rec;
		return r;
	}

	Rec fetch(String path, MIME mime, ContentRequest.CacheStates cache, ContentRequest.FileSystemStates save) throws Exception {
		Rec rec = new Rec(order);
		ContentRequest r = request(path, mime, rec);
		r.cache = cache;
		r.save = save;
		// A null return means the request was not answered at once from memory or disk, so the
		// result can only arrive through the callback.
		assertNull(ContentCenter.getInstance().newRequest(r));
		TestSupport.await(() -> rec.result != null);
		return rec;
	}

	@Test
	public void eachMimeReachesItsCallbackParsed() throws Exception {
		Map<MIME, Rec> recs = new HashMap<MIME, Rec>();
		// Each entry pairs a path with a MIME constant name, and MIME.valueOf turns the name into
		// the enum constant.
		String[][] asks = { { "/conf", "XML" }, { "/edizioni?dir=nazionale", "JSON" }, { "/session", "TEXT" }, { "/img/tabHome.png", "IMAGE" } };
		for (String[] ask : asks) {
			Rec rec = new Rec(order);
			recs.put(MIME.valueOf(ask[1]), rec);
			ContentCenter.getInstance().newRequest(request(ask[0], MIME.valueOf(ask[1]), rec));
		}
		// This second JSON request gets its own Rec because the map keyed by MIME holds only one
		// Rec per type.
		Rec object = new Rec(order);
		ContentCenter.getInstance().newRequest(request("/appfirststart/", MIME.JSON, object));
		// Five callbacks in all, four from the loop and this one, delivered in any order.
		TestSupport.await(() -> order.size() == 5);

		assertEquals("config", ((Document) recs.get(MIME.XML).result).getDocumentElement().getTagName());
		assertEquals("20261216", ((JSONArray) recs.get(MIME.JSON).result).getJSONObject(0).getString("key"));
		assertEquals(TestSupport.server.session, recs.get(MIME.TEXT).result);
		assertTrue(((Bitmap) recs.get(MIME.IMAGE).result).getWidth() > 0);
		// The object body comes back as a JSONObject while the editions array came back as a
		// JSONArray, so one MIME.JSON covers both shapes.
		assertTrue(((JSONObject) object.result).getString("confLink").contains("/conf?checksum="));
	}

	@Test
	public void cachedRequestIsAnsweredFromMemory() throws Exception {
		Rec rec = fetch("/session", MIME.TEXT, ContentRequest.CacheStates.CACHE, ContentRequest.FileSystemStates.DONT_SAVE);
		// Counts the GET lines for /session logged by the server before the repeat request.
		long asked = TestSupport.server.requests.stream().filter(r -> r.startsWith("GET /session")).count();
		// No callback is set, because a cache hit is expected to come back as the return value.
		ContentRequest again = request("/session", MIME.TEXT, null);
		again.cache = ContentRequest.CacheStates.CACHE;
		// assertSame proves it is the very instance delivered earlier, not a new download parsed
		// again.
		assertSame(rec.result, ContentCenter.getInstance().newRequest(again));
		assertEquals(asked, TestSupport.server.requests.stream().filter(r -> r.startsWith("GET /session")).count());
	}

	@Test
	public void savedFileIsFoundAgainByANewFilesystemManager() throws Exception {
		fetch("/edizioni?dir=nazionale", MIME.JSON, ContentRequest.CacheStates.NOCACHE, ContentRequest.FileSystemStates.SAVE);
		Rec conf = fetch("/conf", MIME.TEXT, ContentRequest.CacheStates.NOCACHE, ContentRequest.FileSystemStates.SAVE);
		long asked = TestSupport.server.requests.stream().filter(r -> r.startsWith("GET /edizioni") || r.startsWith("GET /conf")).count();
		// Clearing both static instance fields forces new singletons, so the next answer cannot
		// come from the old memory cache.
		TestSupport.set("garriRel.ContentCenter.FilesystemManager", "instance", null);
		TestSupport.set("garriRel.ContentCenter.ContentCenter", "instance", null);

		Object fromDisk = ContentCenter.getInstance().newRequest(request("/edizioni?dir=nazionale", MIME.JSON, null));
		// A request already saved on disk is answered synchronously as the return value, here the
		// six entries of the editions array.
		assertEquals(6, ((JSONArray) fromDisk).length());

		// a list item already on disk reaches its callback, with its line breaks
		Rec again = new Rec(order);
		ContentRequestList list = new ContentRequestList("disk");
		list.pushRequest(request("/conf", MIME.TEXT, again));
		ContentCenter.getInstance().processRequestList(list);
		TestSupport.await(() -> again.result != null);
		// The stored text still has its line breaks, and the list item's result must match it
		// exactly.
		assertTrue(((String) conf.result).contains("\n"));
		assertEquals(conf.result, again.result);
		// An unchanged count shows that neither path was fetched from the server again.
		assertEquals(asked, TestSupport.server.requests.stream().filter(r -> r.startsWith("GET /edizioni") || r.startsWith("GET /conf")).count());
	}

	@Test
	public void downloadCutShortFailsWithoutPartialContent() throws Exception {
		// A raw socket on a free loopback port lets the response be cut off mid-body, which the
		// HttpServer API cannot do.
		try (ServerSocket http = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = http.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
					while (!in.readLine().isEmpty())
						;
					// one chunk, then the connection drops
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes(StandardCharsets.UTF_8));
					s.getOutputStream().flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			Rec rec = new Rec(order);
			ContentRequest r = new ContentRequest("http://127.0.0.1:" + http.getLocalPort() + "/cut", MIME.TEXT);
			r.downloadFailedListener = rec;
			// The assertions right after the call rely on the failure being delivered before
			// newRequest returns.
			r.syncRequest = true;
			// A null return shows that the partial "hello" is not handed back.
			assertNull(ContentCenter.getInstance().newRequest(r));
			assertEquals(ContentRequestFailedListener.FailType.IO_EXCEPTION, rec.result);
		}
	}

	@Test
	public void wrongContentTypeFailsWithInvalidMime() throws Exception {
		// A PNG requested as XML, with CACHE and SAVE set, so the check below proves that a failed
		// MIME check neither caches nor stores anything.
		Rec rec = fetch("/img/tabHome.png", MIME.XML, ContentRequest.CacheStates.CACHE, ContentRequest.FileSystemStates.SAVE);
		assertEquals(ContentRequestFailedListener.FailType.INVALID_MIME, rec.result);
		// Only the failure callback fires, with no fallback to the unparsed-text callback.
		assertEquals(1, order.size());
		assertNull(ContentCenter.getInstance().get(request("/img/tabHome.png", MIME.XML, null)));
	}

	@Test
	public void requestListRunsItsRequestsInOrder() throws Exception {
		ContentRequestList list = new ContentRequestList("list");
		List<Rec> recs = new ArrayList<Rec>();
		for (String path : new String[] { "/session", "/page/x", "/page/y" }) {
			Rec rec = new Rec(order);
			recs.add(rec);
			list.pushRequest(request(path, MIME.TEXT, rec));
		}
		ContentCenter.getInstance().processRequestList(list);
		TestSupport.await(() -> order.size() == 3);
		// Callbacks arrive in the order the requests were pushed.
		assertEquals(recs, order);
		assertTrue(((String) recs.get(2).result).contains("<h1>y</h1>"));
	}

	@Test
	public void cookiesAreParsedFromSetCookieAndSentBack() throws Exception {
		List<String> sent = new ArrayList<String>();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Records each request's Cookie header, and String.valueOf turns a missing header into the
		// string "null".
		http.createContext("/", ex -> {
			sent.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
			// Two Set-Cookie headers: one with Path, Domain and HttpOnly attributes, and a plain
			// one.
			ex.getResponseHeaders().add("Set-Cookie", "sid=abc123; Path=/; Domain=127.0.0.1; HttpOnly");
			ex.getResponseHeaders().add("Set-Cookie", "theme=dark; Path=/");
			byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		http.start();
		try {
			// Two requests in sequence: the first carries no cookies, and the second should send
			// back both cookies received.
			for (int i = 0; i < 2; i++) {
				Rec rec = new Rec(order);
				ContentRequest r = new ContentRequest("http://127.0.0.1:" + http.getAddress().getPort() + "/c", MIME.TEXT);
				r.downloadCallback = rec;
				ContentCenter.getInstance().newRequest(r);
				TestSupport.await(() -> rec.result != null);
			}
		} finally {
			http.stop(0);
		}
		// The store is keyed by domain, then by cookie name, and each entry is an attribute map in
		// which the cookie's own name maps to its value.
		Map<String, String> cookie = ContentCenter.getInstance().getCookieManager().getCookieStore().get("127.0.0.1").get("sid");
		assertEquals("abc123", cookie.get("sid"));
		assertEquals("null", sent.get(0));
		assertEquals("dark", ContentCenter.getInstance().getCookieManager().getCookieStore().get("127.0.0.1").get("theme").get("theme"));
		// Compared as sets of "name=value" pairs split on "; ", so the order of cookies in the
		// header does not matter.
		assertEquals(new HashSet<String>(Arrays.asList("sid=abc123", "theme=dark")), new HashSet<String>(Arrays.asList(sent.get(sent.size() - 1).split("; "))));
	}

	@Test
	public void syncCookiesCopiesTheStoreToTheWebViewCookies() throws Exception {
		// Builds the store's nested shape by hand: domain, then cookie name, then attributes
		// holding the name mapped to its value.
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("sid", "xyz");
		Map<String, Map<String, String>> domain = new HashMap<String, Map<String, String>>();
		domain.put("sid", attributes);
		ContentCenter.getInstance().getCookieManager().getCookieStore().put("news.example.org", domain);

		VNPApplication.getInstance().syncCookies(UniversalGetter.getContext());
		// The WebView cookie manager is queried with the http URL of the domain the entry was
		// stored under.
		assertTrue(android.webkit.CookieManager.getInstance().getCookie("http://news.example.org").contains("sid=xyz"));
	}
}
