/*
 * Stands in for the app's content server, which cannot be reached: a JDK HttpServer on a loopback
 * port chosen at start. It serves the data files of stubs/data with HOST replaced by its own
 * address, and answers the fixed configuration host (Configs.URLCONFIG) through the JVM's
 * http.proxyHost/http.proxyPort settings, which start() points at it. Plain stand-in for sign-in
 * and push: no real accounts. Statistics POSTs and push tokens are recorded for the tests.
 */
package stub;

import Configs.Configs;

import GarleNo.Cypher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer implements HttpHandler
{
	private static final String XML = "text/xml; charset=utf-8", JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
	private static final Pattern TS = Pattern.compile(" ts=\"(\\d+)\"");

	/** Decoded jsonObj field of each statistics POST, in arrival order. */
	public final List<String> statistics = new CopyOnWriteArrayList<String>();
	/** Token parameter of each push registration, in arrival order. */
	public final List<String> pushTokens = new CopyOnWriteArrayList<String>();
	/** "METHOD path?query" of every request received. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public volatile String statsAnswer = "OK";
	public volatile int pushStatus = 200;
	/** Current configuration checksum and timestamp; they start from conf.xml. */
	public volatile String checksum;
	public volatile long timestamp;
	/** The user id the login XML carries (encrypted); "0" means nobody is signed in. */
	public volatile String userId = "42";
	public final String session = UUID.randomUUID().toString().replace("-", "");

	private final File data = new File(System.getProperty("basedir", "."), "stubs/data");
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final HttpServer server;

	private ContentServer() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		final String conf = text("conf.xml");
		checksum = tag(conf, "checksum");
		timestamp = Long.parseLong(tag(conf, "timestamp"));
	}

	public static ContentServer start()
	{
		try
		{
			final ContentServer s = new ContentServer();
			s.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.port()));
			return s;
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		// Through the proxy the request line holds an absolute URI, so only its path is routed on.
		final String path = ex.getRequestURI().getPath(), rawQuery = ex.getRequestURI().getRawQuery();
		requests.add(ex.getRequestMethod() + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
		int status = 200;
		String type = TEXT, body = null;
		byte[] bytes = null;
		try
		{
			final Map<String, String> q = form(rawQuery);
			if (path.startsWith("/appfirststart"))
			{
				type = JSON;
				body = text("appfirststart.json");
			}
			else if (path.equals("/conf"))
			{
				type = XML;
				if (checksum.equals(q.get("checksum")))
					body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config><checksum>ok</checksum><timestamp>" + timestamp + "</timestamp></config>";
				else
					body = text("conf.xml").replaceFirst("<checksum>[^<]*", "<checksum>" + Matcher.quoteReplacement(checksum))
							.replaceFirst("<timestamp>[^<]*", "<timestamp>" + timestamp);
			}
			else if (path.equals("/versioning"))
			{
				type = XML;
				final long asked = Long.parseLong(q.getOrDefault("ts", "0"));
				final StringBuilder sb = new StringBuilder();
				for (String line : text("versioning.xml").split("\n"))
				{
					final Matcher m = TS.matcher(line);
					if (!m.find() || Long.parseLong(m.group(1)) > asked)
						sb.append(line).append('\n');
				}
				body = sb.toString();
			}
			else if (path.matches("/img/\\w+\\.png"))
			{
				type = "image/png";
				bytes = Files.readAllBytes(new File(data, path.substring(1)).toPath());
			}
			else if (path.equals("/edizioni") && q.getOrDefault("dir", "").matches("\\w+"))
			{
				type = JSON;
				body = text("edizioni-" + q.get("dir") + ".json");
			}
			else if (path.equals("/session"))
			{
				body = session;
			}
			else if (path.equals("/login"))
			{
				type = XML;
				body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<user><userid value=\""
						+ new Cypher(Configs.KEY + session).encrypt(userId) + "\"/></user>";
			}
			else if (path.equals("/preferiti"))
			{
				type = JSON;
				body = text("preferiti.json");
			}
			else if (path.startsWith("/page/"))
			{
				type = "text/html; charset=utf-8";
				final String name = path.substring(6);
				body = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><p>"
						+ (rawQuery == null ? "" : rawQuery.replace("&", "&amp;").replace("<", "&lt;")) + "</p></body></html>";
			}
			else if (path.equals("/stats") && ex.getRequestMethod().equals("POST"))
			{
				statistics.add(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("jsonObj"));
				body = statsAnswer;
			}
			else if (path.equals("/push"))
			{
				pushTokens.add(q.get("token"));
				status = pushStatus;
				body = "OK";
			}
			else
			{
				status = 404;
				body = "Not found";
			}
		}
		catch (NoSuchFileException e)
		{
			type = TEXT;
			status = 404;
			body = "Not found";
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			type = TEXT;
			status = 500;
			body = "Server error";
		}
		if (bytes == null)
			bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(bytes);
		}
	}

	/** A data file as text, with HOST replaced by this server's address. */
	private String text(String name) throws IOException
	{
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8)
				.replace("HOST", "127.0.0.1:" + port());
	}

	private static String tag(String xml, String name)
	{
		return xml.substring(xml.indexOf("<" + name + ">") + name.length() + 2, xml.indexOf("</" + name + ">"));
	}

	/** Decodes a query string or form body ("a=1&b=2"); null gives an empty map. */
	private static Map<String, String> form(String s)
	{
		final Map<String, String> map = new HashMap<String, String>();
		if (s != null)
			for (String pair : s.split("&"))
			{
				final int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}
}
