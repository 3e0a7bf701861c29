/*
 * Runs the app's configuration update on a background thread. It requests a configuration XML,
 * going first through a JSON service when the config URL asks for it, and parses its elements into
 * an UpdateCache. It then downloads a second XML that lists images, fetches those images one at a
 * time, and writes everything to the settings database in one transaction. Only the first request
 * is sent from run(); parsing, image fetching and committing each happen inside download callbacks
 * chained from it, and the image loop blocks between requests on the wakeThreads/waitForNotify
 * pair. An optional DoubleProgress bar is grown, filled in two halves (configuration, then images)
 * and collapsed with tweens, and UpdateEndedListener listeners learn the outcome.
 */
package Networking;

import Configs.Configs;
import Configs.ConfigsWithDefaults;
import Configs.DeviceInfo;

import GarleNo.VNPDatabaseCenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenGroup;
import aurelienribon.tweenengine.equations.Quint;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.FilesystemManager;
import garriRel.ContentCenter.Listeners.ContentRequestFailedListener;
import garriRel.ContentCenter.Listeners.ContentRequestJSONCallback;
import garriRel.ContentCenter.Listeners.ContentRequestStartedListener;
import garriRel.ContentCenter.Listeners.ContentRequestSuccessListener;
import garriRel.ContentCenter.Listeners.ContentRequestTextCallback;
import garriRel.ContentCenter.Listeners.ContentRequestUpdateProgressListener;
import garriRel.ContentCenter.Listeners.ContentRequestXMLCallback;
import garriRel.ContentCenter.MIME;
import garriRel.Events.EventDealer;
import garriRel.Events.Listeners.UpdateEndedListener;
import garriRel.Events.UpdateFailedEvent;
import garriRel.Events.UpdateSucceededEvent;
import garriRel.GUI.Animations.TweenLooper;
import garriRel.Helper.Develop;
import garriRel.Helper.UniversalGetter;
import garriRel.Networking.NetworkChecker;
import garriRel.Utils.DeviceUtils;
import garriRel.Utils.IterableNodeList;
import garriRel.Utils.RGBColor;
import garriRel.Utils.TypesUtils;
import garriRel.Utils.UnitUtils;
import garriRel.Utils.XMLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import team.vc.piu.GUI.DoubleProgress;
import team.vc.piu.VNPApplication;

/**
 * Single shared instance obtained through getInstance; it is both the Runnable run by the update
 * thread and the holder of the listeners and UI views that the update drives.
 */
public class VersioningCenter implements Runnable, EventDealer
{
	
	/**
	 * Scales the secondary progress: the configuration phase ends at STEPS*50, the image phase
	 * adds up to 50 more and the update finishes at STEPS*100; with 1 this matches setMax(100).
	 */
	private static final int STEPS = 1;
	
	/**
	 * Created lazily by getInstance and reused afterwards.
	 */
	private static VersioningCenter instance = null;
	
	/**
	 * Target height for the tween in run that shows the bar; the success and failure paths tween
	 * it back to 0.
	 */
	private static final int PROGRESSBAR_HEIGHT = UnitUtils.dpToPX(20.0F);
		
	/**
	 * Set by startUpdate and cleared when run returns; while it is true, further startUpdate calls
	 * return without starting another thread.
	 */
	private boolean updating = false;
	
	private Thread updater = null;
	
	private DoubleProgress progressBar = null;
	private ProgressBar progressLoading = null;
	private TextView labelLoading = null;
	private Handler handler = new Handler();
	
	/**
	 * Created in the constructor and replaced by a new cache each time a configuration XML
	 * arrives, so values from an earlier parse never reach the next commit. It is static, so every
	 * callback sees the same cache.
	 */
	private static UpdateCache currentUpdateCache = null;
	
	/**
	 * Top-level element names that the configuration parser handles. _NONE stands for any other
	 * name, and because the switch has no case for it, such elements are skipped.
	 */
	private enum ConfigStates
	{
		CHECKSUM("checksum"),
		TIMESTAMP("timestamp"),
		CONF("conf"),
		TABS("tabs"),
		VIEWS("views"),
		_NONE("_none"),;
		
		private String tag = null;
		
		private ConfigStates(String tag)
		{
			this.tag=tag;
		}
		
		public String getTag()
		{
			return this.tag;
		}
		
		/**
		 * Case-insensitive exact match against each tag in declaration order. For example
		 * "Checksum" gives CHECKSUM, while "checksums" or null gives _NONE.
		 */
		public static ConfigStates getFromTag(String x)
		{
			ConfigStates configStatesTypes[] = ConfigStates.values();
	        for(ConfigStates type : configStatesTypes) 
	        {
	            if(type.getTag().equalsIgnoreCase(x)) 
	            {
	            	return type;
	            }
	        }
			return ConfigStates._NONE;
		}
	};
	
	/**
	 * Maps resource ids to the five colour fields of UpdateCache; ids resolving to DEFAULT or
	 * _NONE land in the switch's empty default branch.
	 */
	private enum ConfigResources
	{
		FONTCOLORARTICOLORSS("fontcolorarticolorss"),
		BGCOLORARTICOLORSS("bgcolorarticolorss"),
		BGCOLORINFO("bgcolorinfo"),
		FONTCOLORHOME("fontcolohome"),
		BGSPLASHSCREEN("bgsplashscreen"),
		DEFAULT("default"),
		_NONE("_none"),;
		
		private String tag = null;
		
		private ConfigResources(String tag)
		{
			this.tag=tag;
		}
		
		public String getTag()
		{
			return this.tag;
		}
		
		/**
		 * Prefix match on the lowercased id, where the first tag in declaration order wins. For
		 * example "BgColorInfo2" lowercases to "bgcolorinfo2", starts with "bgcolorinfo" and
		 * returns BGCOLORINFO. x must not be null because toLowerCase is called on it.
		 */
		public static ConfigResources getFromTag(String x)
		{
			ConfigResources configResourcesTypes[] = ConfigResources.values();
	        for(ConfigResources type : configResourcesTypes) 
	        {
	            if(x.toLowerCase().startsWith(type.getTag())) 
	            {
	            	return type;
	            }
	        }
			return ConfigResources._NONE;
		}
	};
	
	
	/**
	 * Staging area for one update: the parser fills its fields and the image loop adds downloaded
	 * images, and nothing reaches the database until commit runs after every image has succeeded.
	 */
	public class UpdateCache
	{
		String checksum =null;
		long timestamp = 0;
		String nome =null;
		String layout=null;
		String accountCheck=null;
		String server =null;
		String cartella =null;
		String versione =null;
		String web =null;
		String font =null;
		RGBColor color = null;
		String versioningUrl =null;
		int pageWidth = 0;
		int pageHeight = 0;
		int thumbWidth = 0;
		int thumbHeight = 0;
		String pushVendorId = null;
		String getSession=null;
		String statsUrl = null;
		List<List<String>> testateList = null;
		List<List<String>> wrongMobileOperatorsList = null;
		
		/**
		 * Final and created empty, then filled piece by piece through setValueFromString as
		 * matching resource ids arrive; when the XML has no such resources, commit still writes
		 * these empty objects.
		 */
		final RGBColor bgColorArticleRss = new RGBColor();
		final RGBColor bgColorInfo = new RGBColor();
		final RGBColor bgSplashScreen = new RGBColor();
		final RGBColor fontColorArticleRss = new RGBColor();
		final RGBColor fontColorHome = new RGBColor();
		
		/**
		 * Tab objects from the tabs element; tabsSfoglioStructure holds the tabs found under the
		 * views element.
		 */
		JSONArray tabsStructure = null;
		JSONArray tabsSfoglioStructure = null;
		
		/**
		 * Maps an image id to the url its request held on success; commit stores these values and
		 * rollBack deletes the files they name.
		 */
		private final Map<String,String> urlImmagini = new HashMap<String,String>();
		/**
		 * Typed resource values from tabs and views; a later resource with the same id replaces
		 * the earlier value.
		 */
		private final Map<String,Object> genericValues = new HashMap<String,Object>();
		
		
		public void addImage(String id, String localurl)
		{
			this.urlImmagini.put(id, localurl);
		}
		
		public void addGenericValue(String id,Object obj)
		{
			this.genericValues.put(id, obj);
		}
		
		public Object getGenericValue(String id)
		{
			return this.genericValues.get(id);
		}
		
		/**
		 * Writes the staged update in one database transaction. checksum must be non-null, which
		 * means the XML held a checksum element; otherwise equalsIgnoreCase throws and the finally
		 * block rolls the transaction back.
		 */
		public void commit()
		{
			boolean written = false;
			databaseInstance.beginTransaction();
			try
			{
				// A checksum of "ok", in any case, keeps every stored configuration field and
				// refreshes only the timestamp; any other checksum rewrites all fields, including
				// the checksum itself.
				if(!checksum.equalsIgnoreCase("ok"))
				{
					//Salvo i dati nel database
					databaseInstance.setSetting(ConfigsWithDefaults.CHECKSUM.getKey(), checksum);
					databaseInstance.setSetting(ConfigsWithDefaults.TIMESTAMP.getKey(), timestamp);
					databaseInstance.setSetting(ConfigsWithDefaults.NOME.getKey(), nome);
					databaseInstance.setSetting(ConfigsWithDefaults.LAYOUT.getKey(), layout);
					databaseInstance.setSetting(ConfigsWithDefaults.ACCOUNTCHECK.getKey(), accountCheck);
					databaseInstance.setSetting(ConfigsWithDefaults.SERVER.getKey(), server);
					databaseInstance.setSetting(ConfigsWithDefaults.CARTELLA.getKey(), cartella);
					databaseInstance.setSetting(ConfigsWithDefaults.VERSIONE.getKey(), versione);
					databaseInstance.setSetting(ConfigsWithDefaults.WEB.getKey(), web);
					databaseInstance.setSetting(ConfigsWithDefaults.FONT.getKey(), font);
					databaseInstance.setSetting(ConfigsWithDefaults.COLOR.getKey(), color);
					databaseInstance.setSetting(ConfigsWithDefaults.VERSIONINGURL.getKey(), versioningUrl);
					databaseInstance.setSetting(ConfigsWithDefaults.PAGEWIDTH.getKey(), pageWidth);
					databaseInstance.setSetting(ConfigsWithDefaults.PAGEHEIGHT.getKey(), pageHeight);
					databaseInstance.setSetting(ConfigsWithDefaults.THUMBWIDTH.getKey(), thumbWidth);
					databaseInstance.setSetting(ConfigsWithDefaults.THUMBHEIGHT.getKey(), thumbHeight);
					databaseInstance.setSetting(ConfigsWithDefaults.PUSH_VENDOR_ID.getKey(), pushVendorId);
					databaseInstance.setSetting(ConfigsWithDefaults.GETSESSION.getKey(), getSession);
					databaseInstance.setSetting(ConfigsWithDefaults.STATSURL.getKey(), statsUrl);
					
					databaseInstance.setSetting(ConfigsWithDefaults.BGCOLORARTICLERSS.getKey(), bgColorArticleRss);
					databaseInstance.setSetting(ConfigsWithDefaults.BGCOLORINFO.getKey(), bgColorInfo);
					databaseInstance.setSetting(ConfigsWithDefaults.BGSPLASHSCREEN.getKey(), bgSplashScreen);
					databaseInstance.setSetting(ConfigsWithDefaults.FONTCOLORARTICLERSS.getKey(), fontColorArticleRss);
					databaseInstance.setSetting(ConfigsWithDefaults.FONTCOLORHOME.getKey(), fontColorHome);
					
					databaseInstance.setSetting(ConfigsWithDefaults.TABSSTRUCTURE.getKey(), tabsStructure);
					databaseInstance.setSetting(ConfigsWithDefaults.TABSSFOGLIOSTRUCTURE.getKey(), tabsSfoglioStructure);
				}
				else
				{
					databaseInstance.setSetting(ConfigsWithDefaults.TIMESTAMP.getKey(), timestamp);
				}
				
				//Salvo i generic Values
				final Set<Map.Entry<String, Object>> genericEntrySet = genericValues.entrySet();
				
				// Generic values, images and the two lists below are written in both branches of
				// the checksum test.
				for(Map.Entry<String, Object> genericValueEntry : genericEntrySet)
				{
					databaseInstance.setSetting(genericValueEntry.getKey(), genericValueEntry.getValue());
				}
				
				//Salvo le immagini, cancellando i file precedenti
				for(Map.Entry<String, String> e : urlImmagini.entrySet())
				{
					Develop.log(getClass(), "Parsing: "+e.getKey());
					// The file named by the old setting for the same id is deleted before the new
					// value is stored; a null or empty old value skips the delete.
					final String oldFile = (String) databaseInstance.getSetting(e.getKey());
					if(oldFile!=null&&!oldFile.equals(""))
						new File(oldFile).delete();
					databaseInstance.setSetting(e.getKey(), e.getValue());
				}
				
				//Salvo le testate
				databaseInstance.syncTestate(testateList);
				databaseInstance.syncWrongMobileOperators(wrongMobileOperatorsList);
				// Set only after the last sync, so an exception from any earlier write leaves it
				// false and the transaction is not kept.
				written = true;
			}
			finally
			{
				// Runs even when a write throws, so the transaction is always closed; it is rolled
				// back unless every write went through.
				databaseInstance.endTransaction(written);
			}
		}
		
		/**
		 * Deletes every downloaded image file listed in urlImmagini and empties the map; the
		 * database is not touched.
		 */
		public void rollBack()
		{
			Set<Map.Entry<String, String>> entrySet = urlImmagini.entrySet();
			for(Map.Entry<String, String> e : entrySet)
			{
				new File(e.getValue()).delete();
			}
			urlImmagini.clear();
		}
	}

	
	/**
	 * Static flag set by any image download failure and cleared only by startUpdate; the image
	 * loop checks it before each new request and once more at the end.
	 */
	private static boolean failed =false;
	
	/**
	 * Settings store shared by the parser, commit and onUpdateFail; fetched once when the class
	 * loads.
	 */
	private static VNPDatabaseCenter databaseInstance = VNPDatabaseCenter.getInstance();
	
	private VersioningCenter()
	{
		// Sono singleton!
		currentUpdateCache = new UpdateCache();
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static VersioningCenter getInstance()
	{
		if (instance == null)
			instance = new VersioningCenter();
		return instance;
	}
	
	/**
	 * Optional; when it is null, all progress and tween code is skipped. When a bar is set,
	 * setProgressLoading must also be given a view, because the post-parse step makes that view
	 * visible on the UI thread.
	 */
	public void setProgressBar(DoubleProgress newProgressBar)
	{
		progressBar = newProgressBar;
	}
	
	/**
	 * Starts run on a new named thread unless an update is flagged as running. It clears failed
	 * first, so an image failure from an earlier update does not abort this one.
	 */
	public void startUpdate()
	{
		if (!updating)
		{
			updating = true;
			failed = false;
			updater = new Thread(this, "VersioningCenter - Updating");
			updater.start();
		}
	}
	
	/**
	 * Stored checksum; downloadConfXml puts it in place of "$1" in the configuration URL.
	 */
	public String getChecksum()
	{
		return (String) databaseInstance
				.getSetting(ConfigsWithDefaults.CHECKSUM);
	}
	
	/**
	 * Stored timestamp unboxed from its Long setting. The versioning URL uses this stored value,
	 * so it comes from the last commit and not from the XML being parsed.
	 */
	public long getTimestamp()
	{
		return (Long) databaseInstance
				.getSetting(ConfigsWithDefaults.TIMESTAMP);
	}
	
	public void addUpdateEndedListener(UpdateEndedListener listener)
	{
		listenersList.add(UpdateEndedListener.class, listener);
	}
	
	public void removeUpdateEndedListener(UpdateEndedListener listener)
	{
		listenersList.remove(UpdateEndedListener.class, listener);
	}
	
	/**
	 * The listener array holds class and listener in alternating slots, so the loop steps by two
	 * and calls the listener at i+1 only when the slot at i is UpdateEndedListener.class.
	 */
	private void fireUpdateFailedEvent(UpdateFailedEvent evt)
	{
		// Notify the listeners that are interested in this event
		Object[] listeners = listenersList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == UpdateEndedListener.class)
				((UpdateEndedListener) listeners[i + 1]).onUpdateFailed(evt);
		}
	}
	
	/**
	 * Same walk as fireUpdateFailedEvent, calling onUpdateSucceeded instead.
	 */
	private void fireUpdateSucceededEvent(UpdateSucceededEvent evt)
	{
		// Notify the listeners that are interested in this event
		Object[] listeners = listenersList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == UpdateEndedListener.class)
				((UpdateEndedListener) listeners[i + 1]).onUpdateSucceeded(evt);
		}
	}
	
	/**
	 * Counts wakeThreads calls not yet consumed, so a listener that finishes before waitForNotify
	 * starts waiting is not lost; it is read and changed only under this object's monitor.
	 */
	private int pendingWakeups = 0;
	
	/**
	 * Called from each image request's success and failure listeners; the count is raised before
	 * notify, so the waiting loop finds it nonzero when it wakes.
	 */
	private synchronized void wakeThreads()
	{
		pendingWakeups++;
		this.notify();//Risveglia il thread in attesa del download
	}
	
	/**
	 * Blocks the image loop until wakeThreads is called by the success or failure callback of the
	 * current download, also when that callback came before the wait. It then pauses 100 ms
	 * before the next request.
	 */
	private synchronized void waitForNotify()
	{
		try
		{
			// The loop also absorbs spurious wake-ups: the wait ends for good only when a wakeup
			// is pending.
			while (pendingWakeups == 0)
				wait();
			// Consumes exactly one wakeup, matching the single request the image loop has just
			// sent.
			pendingWakeups--;
			// The sleep runs while this thread holds the monitor, so a wakeThreads call that
			// arrives during these 100 ms blocks until the sleep ends.
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			// An interrupt ends the wait without consuming a wakeup, and the image loop goes on to
			// its next request.
			e.printStackTrace();
		}
	}
	
	/**
	 * Chooses the stored type in this order: a value TypesUtils.isNumeric accepts goes through
	 * Float.parseFloat, then a value isBoolean accepts becomes a Boolean, and anything else stays
	 * a String. So if isNumeric accepts "12", it is stored as 12.0f and not as an Integer.
	 */
	private void insertByType(final String id,final String value)
	{
		if(TypesUtils.isNumeric(value))
		{
			Develop.log(getClass(), id+" : "+value+" Numeric");
			currentUpdateCache.addGenericValue(id, Float.parseFloat(value));
		}
		else if(TypesUtils.isBoolean(value))
		{
			Develop.log(getClass(), id+" : "+value+" Boolean");
			currentUpdateCache.addGenericValue(id, Boolean.parseBoolean(value));
		}
		else
		{
			Develop.log(getClass(), id+" : "+value+" String");
			currentUpdateCache.addGenericValue(id, value);
		}
	}
	
	/**
	 * Thread body that only picks and sends the first request; parsing, image downloads and the
	 * final commit all continue in the download callbacks.
	 */
	@Override
	public void run()
	{
		Develop.log(getClass(), "DATABASE VALUE FOR CHECKSUM: " + getChecksum());
		
		Develop.log(getClass(), "Inizio il processo di aggiornamento "
				+ NetworkChecker.getInstance().isConnected());
		
		// With no connection the update goes straight to onUpdateFail, which still reports success
		// when a configuration was saved earlier.
		if (NetworkChecker.getInstance().isConnected())
		{
			Develop.log(getClass(), "CONNESSO");
			// Sono connesso quindi faccio l'update
			if (progressBar != null)
			{
				progressBar.setIndeterminate(false);
				// Grows the bar to PROGRESSBAR_HEIGHT over 300 ms with a Quint.OUT ease; the
				// started group is handed to TweenLooper, which drives it.
				final Tween t1 = Tween
						.to(progressBar, DoubleProgress.HEIGHT, 300, Quint.OUT)
						.target(PROGRESSBAR_HEIGHT);
				
				final TweenGroup g = new TweenGroup();
				
				g.pack(t1);
				
				TweenLooper.getInstance().addGroup(g.sequence().start());
			}
			
			// The build version is appended here and again in downloadConfXml, so both possible
			// first requests carry it.
			String urlInit = Configs.URLCONFIG.toString()
					+ "&versionBuild="
					+ VNPApplication.getInstance().getSoftwareVersion();
			/* Controllo se è un appfirststart */
			if (urlInit.contains("appfirststart"))
			{
				// Facciamo il get del Json e creiamo l'urlInit
				getUrlConfFromService(urlInit);
			}
			else
			{
				// Scarichiamo direttamente l'xml di configurazione
				downloadConfXml(urlInit);
			}
		}
		else
		{
			onUpdateFail();
		}
		// Cleared when run returns, which is right after the first request has been handed to
		// ContentCenter.
		updating = false;
	}
	
	/**
	 * Fetches a JSON object, or an array whose first element is used. It stores the store version,
	 * store link, new-version message and push service URL on VNPApplication, then follows
	 * confLink into downloadConfXml. A parse error or a failed download ends in onUpdateFail.
	 */
	private void getUrlConfFromService(String url)
	{
		final ContentRequest request = new ContentRequest();
		request.url = url;
		request.mime = MIME.JSON;
		request.cache = ContentRequest.CacheStates.NOCACHE;
		request.save = ContentRequest.FileSystemStates.DONT_SAVE;
		request.downloadCallback = new ContentRequestJSONCallback()
		{
			
			@Override
			public void onDownloadFinishedButFailedParsing(final String text, final ContentRequest request)
			{
				Develop.log(VersioningCenter.this.getClass(), "Parsing fallito");
				onUpdateFail();
			}
			
			@Override
			public void onDownloadFinished(final JSONArray response, final ContentRequest request)
			{
				try
				{
					// Hands the first element to the object overload; an empty array makes
					// getJSONObject throw, which is handled as a parse failure.
					onDownloadFinished(response.getJSONObject(0), request);
				}
				catch (JSONException e)
				{
					Develop.log(VersioningCenter.this.getClass(), "Parsing fallito");
					onUpdateFail();
				}
			}
			
			@Override
			public void onDownloadFinished(final JSONObject response, final ContentRequest request)
			{
				try
				{
					// Keys are read one at a time, so the setters before a missing key have
					// already run when the JSONException reaches onUpdateFail.
					VNPApplication.getInstance().setStoreVersion( response.getString("appStoreVersion"));
					VNPApplication.getInstance().setStoreLink( response.getString("appStoreLink"));
					VNPApplication.getInstance().setNewVersionMessage( response.getString("newVersionMessage"));
					VNPApplication.getInstance().setUrlPushStoreToken( response.getString("urlPushService"));
					String conflink = response.getString("confLink");
					
					downloadConfXml(conflink);
				}
				catch (JSONException e)
				{
					Develop.log(VersioningCenter.this.getClass(), "Parsing fallito");
					onUpdateFail();
				}
			}
		};
		
		request.downloadFailedListener = new ContentRequestFailedListener()
		{
			
			@Override
			public void onContentRequestFailed(ContentRequest request, FailType failType)
			{
				Log.v("ERRORE", "NO CONNECTION "+failType+" "+request.url);
				Develop.log(VersioningCenter.this.getClass(), "Aggiornamento fallito! onContentRequestFailed");
				onUpdateFail();
			}
		};
		
		Develop.log(getClass(), "Sending new request");
		
		ContentCenter.getInstance().newRequest(request);
	}

	
	/**
	 * Requests the configuration XML and parses it into a fresh UpdateCache. It then starts the
	 * versioning download, which fetches the images and finally commits, and it also starts a
	 * separate download of the article template.
	 */
	private void downloadConfXml(String urlConf)
	{
		final ContentRequest request = new ContentRequest();
		// The device parameters are appended before the placeholders are replaced: "$2" becomes
		// the device info tag and "$1" the stored checksum. For example, a URL ending "c=$1&d=$2"
		// receives this device's tag and the saved checksum.
		request.url = (urlConf + "&deviceWidth=" + DeviceUtils.getWidth()
				+ "&deviceHeight=" + DeviceUtils.getHeight()
				+ "&deviceScaleDensity=" + DeviceInfo.getScaleDensity()
				+ "&isTablet=" + DeviceInfo.isTablet() + "&osversion="
				+ Build.VERSION.RELEASE + "&versionBuild="
				+ VNPApplication.getInstance().getSoftwareVersion()).replace(
				"$2", DeviceInfo.getDeviceInfo().getTag()).replace("$1",
				getChecksum());
		request.mime = MIME.XML;
		request.cache = ContentRequest.CacheStates.NOCACHE;
		request.save = ContentRequest.FileSystemStates.DONT_SAVE;
		request.downloadCallback = new ContentRequestXMLCallback()
		{
			
			@Override
			public void onDownloadFinishedButFailedParsing(String xml)
			{
				Develop.log(VersioningCenter.this.getClass(), "Parsing fallito");
				onUpdateFail();
			}
			
			@Override
			public void onDownloadFinished(Document document)
			{
				Develop.log(VersioningCenter.this.getClass(), "documento generato");
				// Normalizing merges adjacent text nodes, so getFirstChild on checksum and
				// timestamp sees the whole value.
				document.getDocumentElement().normalize();
				// The document's first child is taken as the root, and only its direct children
				// are walked below.
				Node root = document.getChildNodes().item(0);
				final IterableNodeList listaNodi = new IterableNodeList(
						root.getChildNodes());
				Develop.log(VersioningCenter.this.getClass(), ((Element) root).toString());
				
				currentUpdateCache = new UpdateCache();
				
				// Seeded with the stored versioning URL; a conf element overwrites it with its
				// fileversioning value, so without one the previous URL is used.
				currentUpdateCache.versioningUrl = (String) databaseInstance
						.getSetting(ConfigsWithDefaults.VERSIONINGURL);
				
				Develop.log(getClass(), "Versioning URL: "
						+ currentUpdateCache.versioningUrl);
				
				// Parsing and the requests sent afterwards all sit in one try block, so a null
				// from item(0) on an absent element, a non-numeric dimension or any other
				// exception ends in onUpdateFail.
				try
				{
					// Elementi del file
					
					if (progressBar != null)
					{
						progressBar.setIndeterminate(false);
						progressBar.setMax(100);
						progressBar.setProgress(0);
						progressBar.setSecondaryProgress(0);
					}
					
					int currentNode = 0;
					
					for (Node n : listaNodi)
					{
						if (progressBar != null)
						{
							// Every child node counts, text nodes included, so with 4 children the
							// bar reads 0, 25, 50 and 75 as each is reached; the counter advances
							// only while a progress bar is set.
							progressBar.setProgress((int) Math
									.ceil(((float) currentNode++ / (float) listaNodi.length)
											* 100));
						}
						if (n.getNodeType() == Node.ELEMENT_NODE)
						{
							final Element el = (Element) n;
							
							switch (ConfigStates.getFromTag(n.getNodeName()))
							{
								case CHECKSUM:
								{
									currentUpdateCache.checksum = XMLUtils
											.getValueInTag(n.getFirstChild());
								}
								break;
								case TIMESTAMP:
								{
									// Read from the first child's text; text that Long cannot
									// parse throws NumberFormatException into the catch below.
									currentUpdateCache.timestamp = new Long(n
											.getFirstChild().getNodeValue());
								}
								break;
								case CONF:
								{
									// Recuperiamo i dati di configurazione
									currentUpdateCache.nome = XMLUtils.getValueInTag(el
											.getElementsByTagName("nome"));
									currentUpdateCache.layout = XMLUtils.getValueInTag(el
											.getElementsByTagName("layout"));
									currentUpdateCache.server = XMLUtils.getValueInTag(el
											.getElementsByTagName("server"));
									currentUpdateCache.cartella = XMLUtils.getValueInTag(el
											.getElementsByTagName("cartella"));
									currentUpdateCache.versione = XMLUtils.getValueInTag(el
											.getElementsByTagName("versione"));
									currentUpdateCache.web = XMLUtils.getValueInTag(el
											.getElementsByTagName("web"));
									currentUpdateCache.font = XMLUtils.getValueInTag(el
											.getElementsByTagName("font"));
									currentUpdateCache.color = new RGBColor(XMLUtils.getValueInTag(el
											.getElementsByTagName("color")));
									
									// CONFIG CON VALUE, ATTRIBUTES ed ELEMENT
									
									// Attributo di reperimento versioning
									Element fileversioningEl = (Element) el
											.getElementsByTagName("fileversioning")
											.item(0);
									// Only the first fileversioning element counts, and its value
									// attribute replaces the seeded URL.
									currentUpdateCache.versioningUrl = fileversioningEl
											.getAttribute("value");
									
									// Dimensioni di pagine e miniature
									
									final NodeList pageList = el
											.getElementsByTagName("page");
									
									// Width and height of the first page element, returned in the
									// order requested and parsed as ints; thumb follows the same
									// pattern below.
									final String[] pageResults = XMLUtils.getAttributesOutOfElement(
											(Element) pageList.item(0),
											new String[] { "width", "height" });
									
									currentUpdateCache.pageWidth = Integer
											.parseInt(pageResults[0]);
									currentUpdateCache.pageHeight = Integer
											.parseInt(pageResults[1]);
									
									final NodeList thumbList = el
											.getElementsByTagName("thumb");
									
									final String[] thumbResults = XMLUtils.getAttributesOutOfElement(
											(Element) thumbList.item(0),
											new String[] { "width", "height" });
									currentUpdateCache.thumbWidth = Integer.parseInt(thumbResults[0]);
									currentUpdateCache.thumbHeight = Integer.parseInt(thumbResults[1]);
									
									// Reperisco il push vendor ID
									currentUpdateCache.pushVendorId = XMLUtils.getValueInTag(el
											.getElementsByTagName("androidPushNotificationVendorID"));
									
									// getSession, accountCheck and stats each come from the value
									// attribute of the first element with that name.
									Element getSessionEl = (Element) el
											.getElementsByTagName("getSession")
											.item(0);
									currentUpdateCache.getSession = getSessionEl
											.getAttribute("value");
									
									Element getAccountCheckEl = (Element) el
											.getElementsByTagName("accountCheck")
											.item(0);
									currentUpdateCache.accountCheck = getAccountCheckEl
											.getAttribute("value");
									
									Element getStatsEl = (Element) el
											.getElementsByTagName("stats")
											.item(0);
									currentUpdateCache.statsUrl = getStatsEl
											.getAttribute("value");
									// Leggo le testate
									currentUpdateCache.testateList = XMLUtils.getListOutOfNode(
											el.getElementsByTagName("edizioni"),
											"edizione", new String[] { "dir", "value", "homePurchase" });
									
									// Lista degli operatori mobili sbagliati
									
									currentUpdateCache.wrongMobileOperatorsList = XMLUtils.getListOutOfNode(
											el.getElementsByTagName("mobileOperatorsWithWrongContentLength"),
											"operator", new String[] { "name", "mcc", "mnc" });
									
									// Each operator row is [name, mcc, mnc], in the order
									// requested from getListOutOfNode, and becomes a Hashtable
									// keyed by those three names.
									final List<Hashtable<String, String>> wrongMobileOperatorsTable = new ArrayList<Hashtable<String, String>>();
									for (final List<String> operator : currentUpdateCache.wrongMobileOperatorsList)
									{
										final Hashtable<String, String> operatorTable = new Hashtable<String, String>();										
										operatorTable.put("name", operator.get(0));
										operatorTable.put("mcc", operator.get(1));
										operatorTable.put("mnc", operator.get(2));
										wrongMobileOperatorsTable.add(operatorTable);
									}
									
									// Handed to ContentCenter at once, before commit, so it
									// already applies to this update's image downloads and stays
									// set even if the update later fails.
									ContentCenter.getInstance().downloadFunctions
											.setWrongMobileOperators(wrongMobileOperatorsTable);
									
									// Resources
									
									final List<Node> resourcesList = XMLUtils
											.nodeListToListOfNodes(el
													.getElementsByTagName("resource"));
									
									for (Node resource : resourcesList)
									{
										final Element resourceEl = (Element) resource;
										final String[] result = XMLUtils.getAttributesOutOfElement(resourceEl,
																new String[] { "id","value"});
										String id = result[0];
										String value = result[1];
										
										// An empty value for a colour id becomes "0", so
										// Integer.parseInt below does not throw; any other
										// non-integer value for a colour field still throws into
										// the outer catch.
										if(RGBColor.isColor(id)&&value.equals(""))
											value = "0";
										
										Develop.log(VersioningCenter.class,id);
										
										switch (ConfigResources.getFromTag(id))
										{
											case BGCOLORARTICOLORSS:
											{
												
												currentUpdateCache.bgColorArticleRss.setValueFromString(id,Integer.parseInt(value));
											}
											break;
											case BGCOLORINFO:
											{
												currentUpdateCache.bgColorInfo.setValueFromString(id,Integer.parseInt(value));
											}
											break;
											case BGSPLASHSCREEN:
											{
												currentUpdateCache.bgSplashScreen.setValueFromString(id,Integer.parseInt(value));
											}
											break;
											case FONTCOLORARTICOLORSS:
											{
												currentUpdateCache.fontColorArticleRss.setValueFromString(id,Integer.parseInt(value));
											}
											break;
											case FONTCOLORHOME:
											{
												currentUpdateCache.fontColorHome.setValueFromString(id,Integer.parseInt(value));
											}
											break;
											// Ids resolving to DEFAULT or _NONE are ignored here.
											default:
											{
											}
											break;
										
										}
									}
								}
								break;
								case TABS:
								{
									// Built anew on each tabs element, so a later tabs element
									// replaces the structure from an earlier one.
									final JSONArray tabsStructure = new JSONArray();

									final IterableNodeList tabsList = new IterableNodeList(
											el.getElementsByTagName("tab"));
									
									for (Node tab : tabsList)
									{
										final JSONObject tabObject = new JSONObject();
										
										final String[] values = XMLUtils
												.getAttributesOutOfElement((Element) tab,
														new String[] { "id",
																"visible", "type" });
										
										final IterableNodeList tabsResourcesList = new IterableNodeList(
												((Element) tab)
														.getElementsByTagName("resource"));
										
										// Reset for every tab, so the skip applies to the first
										// resource of each tab. getElementsByTagName searches all
										// descendants, so nested resources are counted as well.
										int currentNodeResource = 0;
										
										// La prima risorsa del tab viene saltata
										for (Node resource : tabsResourcesList)
										{

											if (currentNodeResource++ > 0)
											{
												final String[] value = XMLUtils
														.getAttributesOutOfElement(
																(Element) resource,
																new String[] {
																		"id",
																		"value" });

												insertByType(value[0], value[1]);
											}
										}
										// Campi specifici del database;
										tabObject.put("ID",values[0]);
										// parseBoolean yields true only for "true" in any case; an
										// empty or any other value yields false.
										tabObject.put("Visible",Boolean.parseBoolean(values[1]));
										tabObject.put("Type", values[2]);
										
										Develop.log(VersioningCenter.class, tab.getNodeName() + " "
														+ values[0] + " "
														+ values[1] + " "
														+ values[2]);
										
										tabsStructure.put(tabObject);
									}
									
									Develop.log(getClass(),"Array: " + tabsStructure.toString());
									
									currentUpdateCache.tabsStructure = tabsStructure;
								}
								break;
								// Resource values of every view go into genericValues. Tab
								// elements anywhere under views then form tabsSfoglioStructure,
								// keeping only ID and Visible and skipping no resource.
								case VIEWS:
								{
									final IterableNodeList viewsList = new IterableNodeList(
											el.getElementsByTagName("view"));
									
									for (Node view : viewsList)
									{
										final String[] values = XMLUtils.getAttributesOutOfElement(
																(Element) view,
																new String[] { "id", "type" });
										
										final String id = values[0];
										
										final Element viewE = (Element) view;
										
										final IterableNodeList viewResourcesList = new IterableNodeList(
												viewE.getElementsByTagName("resource"));
										
										for (Node resource : viewResourcesList)
										{
											final String[] value = XMLUtils
													.getAttributesOutOfElement(
															(Element) resource,
															new String[] {
																	"id",
																	"value" });

											insertByType(value[0], value[1]);
										}
									}
									
									// A descendant search, so tabs nested inside view elements are
									// found here too.
									final IterableNodeList tabsListSfoglio = new IterableNodeList(
											el.getElementsByTagName("tab"));
									final JSONArray tabsStructureSfoglio = new JSONArray();
									
									for (Node tab : tabsListSfoglio)
									{
										final JSONObject tabObject = new JSONObject();
										final String[] values = XMLUtils.getAttributesOutOfElement(
												(Element) tab,
												new String[] { "id", "visible" });
										
										final Element tabE = (Element) tab;
										
										
										
										final IterableNodeList tabsResourcesList = new IterableNodeList(
												tabE.getElementsByTagName("resource"));
										
										for (Node resource : tabsResourcesList)
										{
											final String[] value = XMLUtils
													.getAttributesOutOfElement(
															(Element) resource,
															new String[] {
																	"id",
																	"value" });
											// Per gli URL uso il valore già salvato nel database, se presente
											
											if (value[1].startsWith("http://"))
											{
													insertByType(value[0],databaseInstance.getSetting(value[0],value[1]).toString());
											}
											else
											{
												insertByType(value[0], value[1]);
											}
										}
										// Tab ID
										
										tabObject.put("ID", values[0]);
										tabObject.put("Visible",Boolean.parseBoolean(values[1]));
										
										tabsStructureSfoglio.put(tabObject);
									}
									currentUpdateCache.tabsSfoglioStructure = tabsStructureSfoglio; 
									
									Develop.log(getClass(),
											"SFOGLIO ARRAY:"
													+ tabsStructureSfoglio
															.toString());
								}
								break;
							}
						}
					}
					// After parsing, the primary bar is cleared and the secondary bar marks the
					// configuration half as done at STEPS*50.
					if (progressBar != null)
					{
						progressBar.setProgress(0);
						progressBar.setSecondaryProgress(STEPS * 50);
						
						// progressLoading and labelLoading are touched on the UI thread; the label
						// shows the generic value strLoading only when the parsed XML supplied
						// one.
						UniversalGetter.getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								progressLoading.setVisibility(View.VISIBLE);
								final Object obj = currentUpdateCache.getGenericValue("strLoading");
								if (obj!=null)
								{
									labelLoading.setText(obj.toString());
								}
								
							}
						});
					}
					
					// Scarico il file di versioning delle immagini
					
					ContentRequest request = new ContentRequest();
					// "$1" becomes the stored timestamp, the one saved by the last commit, because
					// the newly parsed timestamp is still only in the cache; a stored 1000 puts
					// 1000 in its place.
					request.url = currentUpdateCache.versioningUrl.replace("$1", getTimestamp()+"");
					request.mime = MIME.XML;
					
					request.downloadFailedListener = new ContentRequestFailedListener()
					{
						
						@Override
						public void onContentRequestFailed(
								ContentRequest request, FailType failType)
						{
							onUpdateFail();
						}
					};
					
					request.downloadCallback = new ContentRequestXMLCallback()
					{
						
						@Override
						public void onDownloadFinished(Document document)
						{
							Develop.log(VersioningCenter.this.getClass(), "Aggiorno le immagini:");
							
							// Collects the resource elements at any depth under the root; each one
							// names an image id and its URL.
							Node root = document.getChildNodes().item(0);
							
							final IterableNodeList listaNodi = new IterableNodeList(
									((Element) root)
											.getElementsByTagName("resource"));
							
							int currentNode = 0;
							
							// Images are fetched one at a time: each request is sent and then
							// waitForNotify blocks this callback's thread until that request's
							// success or failure listener calls wakeThreads, so those listeners
							// must run on another thread.
							for (Node n : listaNodi)
							{
								final int currentFinalNode = currentNode++;
								
								final String[] values = XMLUtils
										.getAttributesOutOfElement((Element) n,
												new String[] { "id", "value" });
								final String IDImmagine = values[0];
								
								Develop.log(VersioningCenter.this.getClass(), "-> " + values[0] + " "
										+ values[1]);
								
								// Creo una nuova richiesta
								
								final ContentRequest newRequest = new ContentRequest();
								newRequest.url = values[1];
								newRequest.mime = MIME.IMAGE;
								newRequest.save = ContentRequest.FileSystemStates.SAVE;
								newRequest.cache = ContentRequest.CacheStates.NOCACHE;
								newRequest.justDownload = true;
								
								newRequest.downloadStartedListener = new ContentRequestStartedListener()
								{
									
									@Override
									public void onContentRequestStarted(
											ContentRequest request)
									{
										Develop.log(VersioningCenter.this.getClass(),
												"Immagine RequestStarted: "
														+ IDImmagine);
										if (progressBar != null)
										{
											progressBar.setProgress(0);
											// With 10 images, the fourth (index 3) sets the
											// secondary bar to ceil(3/10*50)+50 = 65, and the
											// primary bar restarts from 0 for its bytes.
											progressBar
													.setSecondaryProgress((int) Math
															.ceil(((float) currentFinalNode / (float) listaNodi.length) * 50) + STEPS * 50);
										}
									}
								};
								
								newRequest.downloadUpdateProgressListener = new ContentRequestUpdateProgressListener()
								{
									
									@Override
									public void onContentRequestUpdateProgress(
											ContentRequest request,
											int currentPosition, int bytesRead,
											int totalSize)
									{
										Develop.log(VersioningCenter.this.getClass(),
												"Immagine ContentUpdate: "
														+ IDImmagine);
										if (progressBar != null)
										{
											// Byte progress of the current image; for example, 512
											// of 2048 bytes gives ceil(25.0) = 25.
											progressBar
													.setProgress((int) Math
															.ceil((((float) currentPosition) / (float) totalSize) * 100));
										}
									}
								};
								
								newRequest.downloadSuccessListener = new ContentRequestSuccessListener()
								{
									
									@Override
									public void onContentRequestSuccessListener(
											ContentRequest request,
											FilesystemManager.FileSpecs specs)
									{
										// Recorded only on success; commit stores the value later
										// and deletes the file from the previous update.
										currentUpdateCache.addImage(
												IDImmagine, request.url);
										
										Develop.log(VersioningCenter.this.getClass(),
												"Immagine scaricata con successo: "
														+ IDImmagine);
										wakeThreads();
									}
								};
								
								newRequest.downloadFailedListener = new ContentRequestFailedListener()
								{
									
									@Override
									public void onContentRequestFailed(
											ContentRequest request,
											FailType failType)
									{
										Develop.log(VersioningCenter.this.getClass(),
												"Immagine RequestFailed: "
														+ IDImmagine);
										// Set before the wakeup, so the loop sees it as soon as
										// waitForNotify returns.
										failed = true;
										wakeThreads();
									}
								};
								
								// Controlla subito se ha fallato
								if (failed)
								{
									// A failure of the previous image stops the loop before the
									// next request is sent, and the return skips the end-of-loop
									// checks, so onUpdateSuccess cannot run.
									onUpdateFail();
									return;
								}
								
								final Object result = ContentCenter
										.getInstance().newRequest(newRequest);
								Develop.log(VersioningCenter.this.getClass(), "RequestSent: "
										+ IDImmagine + " " + result);
								waitForNotify();
								
							}
							
							
							// Fine ciclo immagini
							
							Develop.log(VersioningCenter.this.getClass(), "FINITO AGGIORNAMENTO IMMAGINI ");
							
							// Catches a failure of the last image, which the in-loop check never
							// sees. Success needs every image to succeed, and an empty resource
							// list also counts as success.
							if (failed)
							{
								onUpdateFail();
							}
							else
							{
								if (progressBar != null)
								{
									progressBar.setProgress(0);
									progressBar.setSecondaryProgress(STEPS * 100);
								}
								onUpdateSuccess();
							}
						}
						
						@Override
						public void onDownloadFinishedButFailedParsing(
								String xml)
						{
							Develop.log(VersioningCenter.this.getClass(),
									"Aggiornamento fallito! onDownloadFinishedButFailedParsing");
							onUpdateFail();
						}
					};
					
					// The template request below is sent right after this one without waiting, so
					// the template is fetched whatever the image phase does.
					ContentCenter.getInstance().newRequest(request);
					
					
					/** ORA SCARICHIAMO IL TEMPLATE DELL'ARTICOLO **/
					
					final ContentRequest request2 = new ContentRequest();
					// Read from the database and not from the cache being built, so the URL is the
					// one saved by an earlier commit.
					final String urlTemplate = (String) VNPDatabaseCenter.getInstance().getSetting("urlArticoloEsploso");
					request2.url = urlTemplate;
					request2.mime = MIME.HTML;
					request2.cache = ContentRequest.CacheStates.CACHE;
					request2.downloadCallback = new ContentRequestTextCallback()
					{
						
						@Override
						public void onDownloadFinished(final String html)
						{
							final SharedPreferences preferences = UniversalGetter.getContext()
									.getSharedPreferences("TEMPLATES",
											Context.MODE_PRIVATE);
							final SharedPreferences.Editor editor = preferences.edit();
							
							editor.putString("TEMPLATE_ARTICOLO", html);
							// commit writes the preferences synchronously, and each downloaded
							// template replaces the previous one.
							editor.commit();
						}
					};
					
					ContentCenter.getInstance().newRequest(request2);
					
				}
				catch (final Exception e)
				{
					Develop.log(VersioningCenter.this.getClass(),
							"Aggiornamento fallito! Exception");
					// Any exception in parsing or request setup is reported as a failed update, so
					// an existing configuration keeps being used.
					onUpdateFail();
					e.printStackTrace();
				}
			}
		};
		
		request.downloadFailedListener = new ContentRequestFailedListener()
		{
			
			@Override
			public void onContentRequestFailed(ContentRequest request, FailType failType)
			{
				Log.v("ERRORE", "NO CONNECTION "+failType+" "+request.url);
				Develop.log(VersioningCenter.this.getClass(),
						"Aggiornamento fallito! onContentRequestFailed");
				onUpdateFail();
			}
		};
		
		Develop.log(getClass(), "Sending new request");
		
		ContentCenter.getInstance().newRequest(request);
	}

	/**
	 * Commits the cache first, then collapses the bar. With a bar, the succeeded event comes from
	 * a Tween.call sequenced after the 300 ms collapse tween; without one it fires at once. Inside
	 * the anonymous callback, this refers to the callback object, so that object is the event
	 * source there.
	 */
	private void onUpdateSuccess()
	{
		if (progressBar != null)
		{
			progressBar.setIndeterminate(false);
		}
		currentUpdateCache.commit();
		
		if (progressBar != null)
		{
			final Tween t1 = Tween
					.to(progressBar, DoubleProgress.HEIGHT, 300, Quint.OUT)
					.target(0.0F);
			
			final TweenGroup g = new TweenGroup();
			
			g.pack(t1,Tween.call(new TweenCallback()
			{
				
				@Override
				public void tweenEventOccured(Types eventType, Tween tween)
				{
					Develop.log(getClass(),
							"Notifico update succeeded");
					fireUpdateSucceededEvent(new UpdateSucceededEvent(this));			
				}
			}));
			
			TweenLooper.getInstance().addGroup(g.sequence().start());
		}
		else
		{
			fireUpdateSucceededEvent(new UpdateSucceededEvent(this));
		}
	}
	
	/**
	 * If the stored checksum differs from its default, a configuration from an earlier update
	 * exists, so listeners get a succeeded event (after the same collapse tween when a bar is set)
	 * and the app carries on with that configuration. Only when none was ever saved do they get a
	 * failed event. The cache is never committed on this path.
	 */
	private void onUpdateFail()
	{
		// Se esiste già una configurazione salvata si prosegue con quella
		if (!databaseInstance.getSetting(ConfigsWithDefaults.CHECKSUM).equals(ConfigsWithDefaults.CHECKSUM.getDefault()))
		{
			if (progressBar != null)
			{
				progressBar.setIndeterminate(false);
			}
			
			if (progressBar != null)
			{
				final Tween t1 = Tween
						.to(progressBar, DoubleProgress.HEIGHT,	300,Quint.OUT)
						.target(0.0F);
				
				final TweenGroup g = new TweenGroup();
				
				g.pack(t1,Tween.call(new TweenCallback()
				{
					
					@Override
					public void tweenEventOccured(Types eventType, Tween tween)
					{
						Develop.log(getClass(),
								"Notifico update succeeded");
						fireUpdateSucceededEvent(new UpdateSucceededEvent(this));
					}
				}));
				
				TweenLooper.getInstance().addGroup(g.sequence().start());
			}
			else
			{
				fireUpdateSucceededEvent(new UpdateSucceededEvent(this));
			}
		}
		else
		{
			fireUpdateFailedEvent(new UpdateFailedEvent(this));		
		}
		
	}
	
	/**
	 * View made visible once parsing ends; it must be set whenever a progress bar is set.
	 */
	public void setProgressLoading(final ProgressBar loading)
	{
		progressLoading = loading;
	}
	
	/**
	 * Label that receives the strLoading value after parsing, when the XML provides one.
	 */
	public void setLabelLoading(final TextView label)
	{
		labelLoading = label;
	}
	
}
