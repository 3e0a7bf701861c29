/*
 * Android application object that keeps app-wide state and services reachable through the static
 * getInstance(). On creation it wipes old app data once per install by using a marker folder, and
 * gets a Google Cloud Messaging handle when Play Services is present. Page views are recorded as
 * open/close JSON entries in the "STATISTICS" shared preferences, and a background loop on one
 * shared thread posts them to a configured URL. Separate flows show a store update dialog, supply
 * fonts and cookies, and register the device for push messages once setUrlPushStoreToken has
 * supplied the backend URL.
 */
package team.vc.piu;

import Configs.ConfigsWithDefaults;
import Configs.DeviceInfo;

import VNPObjects.Edizione;

import GarleNo.User;
import GarleNo.VNPDatabaseCenter;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import garriRel.Helper.UniversalGetter;
import garriRel.Utils.DeviceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VNPApplication extends Application {
	
	/**
	 * Plain flags with no logic here: callers read them through the getter and change them through
	 * the setter.
	 */
	private boolean firstTime = true;
	private boolean checkedAccount = false;
	
	/**
	 * Volatile because stopSendingStatistics writes it on one thread while the statistics loop
	 * reads it on the worker thread. It starts true and nothing here sets it back to true, so
	 * after a stop any later loop exits at once.
	 */
	private volatile boolean sendingStats = true;
	
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static VNPApplication instance;
	public static String LAST_BUILD_DATE = "20131030";
	
	/**
	 * One thread shared by every call to startSendingStatistics. A second loop queues behind the
	 * first and runs only after that loop has ended.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	/**
	 * These three are filled by their setters and read by the update dialog. storeVersion stays
	 * null until set, and then no prompt appears.
	 */
	private String storeLink;
	private String storeVersion;
	private String newVersionMessage;
	private boolean aggiornamentoShowed;
	
	public int versionCode;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		// Publish the singleton first so code run later in this method, and any receiver, can
		// reach it.
		instance = this;
		
		aggiornamentoShowed = false;
		
		File cache = this.getCacheDir();
		
		// Keeps the first dot and drops the later ones, e.g. "3.5.2" becomes "3.52". The replace
		// below then strips that dot too before parsing.
		String versionName = getSoftwareVersion();
		int firstPoint = versionName.indexOf(".");
		String temp = versionName.substring(firstPoint);
		versionName = versionName.substring(0,firstPoint+1)+temp.replace(".","");
		versionCode = getSoftwareVersionCode();
		float version = Float.parseFloat(versionName.replace(".",""));
		context = this;
		if(version>=3.5f || versionCode>=17)
		{
			// The "3.5_17" folder beside the cache dir is a marker. If it is missing, all app data
			// except "lib" is wiped, and then the marker is created so later launches skip the
			// wipe. It must be made after the wipe, because the wipe would delete it.
			File versionFolder = new File(cache.getParentFile().getAbsolutePath(),"3.5_17");
			if(versionFolder.exists()==false) clearApplicationData();
			versionFolder.mkdir();
		}
		
		// Check device for Play Services APK. If check succeeds, proceed with GCM registration.
        if (checkPlayServices()) 
        {
            gcm = GoogleCloudMessaging.getInstance(this);
        }
	}
	
	/**
	 * Registers only once a push URL has been set. getRegistrationId returns an empty string when
	 * no ID is stored or the app version changed, and that triggers a new registration.
	 */
	public void checkRegistrationIdForPush()
	{
		if (urlPushStoreToken != null && urlPushStoreToken.length() > 0) {
		    regid = getRegistrationId(context);
	        if (regid.isEmpty()) registerInBackground();

		} else Log.i(TAG, "No valid Google Play Services APK found.");
	}
	
	public void resetAggiornamentoShowed()
	{
		aggiornamentoShowed = false;
	}
	
	public int getVersionCode()
	{
		return versionCode;
	}
	
	
	public boolean isReimpaginatoAttivo()
	{
		// Only the exact string "true" turns the feature on. Any other setting value gives false.
		String liveEditionActive = VNPDatabaseCenter.getInstance().getSetting("liveEditionActive").toString();
		if(liveEditionActive!=null && liveEditionActive.equals("true"))	return true;
		return false;
	}
	
	public boolean getCheckedAccount()
	{
		return checkedAccount;
	}
	
	public void setCheckedAccount(boolean check)
	{
		checkedAccount = check;
	}
	
	public void setUrlPushStoreToken(String value)
	{
		urlPushStoreToken = value;
	}
	
	public boolean isFirstTime()
	{
		return firstTime;
	}
	
	public void setFirstTime(boolean first)
	{
		firstTime = first;
	}
	
	public static VNPApplication getInstance()
	{
		return instance;
	}
	
	/**
	 * Set to this in onCreate. The push code uses it for preferences and the GCM instance.
	 */
	private Context context;
	public String getSoftwareVersion() {
	    String versionName = "";
	    try {
	        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        versionName = packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e("getSoftwareVersion", "Package name not found", e);
	    }
	    return versionName;
	}
	
	/** Whether dotted version a is after b, a missing part counting as 0. */
	private static boolean isNewerVersion(String a, String b) {
		// Each part is parsed as an int. A non-numeric part such as "3.5b" makes Integer.parseInt
		// throw NumberFormatException. Example with "3.6" and "3.5.2": part 0 is 3 in both, part 1
		// gives 6 > 5, so the result is true. Equal versions fall through and give false.
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0, y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}
	
	public int getSoftwareVersionCode() {
	    int versionCode = 0;
	    try {
	        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e("getSoftwareVersion", "Package name not found", e);
	    }
	    return versionCode;
	}
	
	
	/**
	 * Deletes every entry in the app's data directory (the cache dir's parent) except "lib". That
	 * includes shared preferences, so stored statistics and the push registration are lost too.
	 */
	public void clearApplicationData() 
	{
		  File cache = this.getCacheDir();
		  File appDir = new File(cache.getParent());
		  
		  if(appDir.exists())
		  {
			  String[] children = appDir.list();
			  for(String s: children) 
			  {
				  if(!s.equals("lib")) 
				  {
					  deleteDir(new File(appDir, s));
					  Log.i("TAG", "**************** File /data/data/APP_PACKAGE/" + s +" DELETED *******************");
				  }
			  }
		  }
	}
	
	/**
	 * Recursive and depth-first: a directory's children are deleted before the directory itself.
	 * The first child that fails stops the walk and returns false, so later siblings and the
	 * parent stay.
	 */
	public static boolean deleteDir(File dir) 
	{
		if (dir!=null && dir.isDirectory()) 
		{
		    String[] children = dir.list();
		    for (int i = 0; i<children.length; i++) 
		    {
		        boolean success = deleteDir(new File(dir, children[i]));
		        if (!success) {return false;}
		    }
	    }
		// The directory or file is now empty so delete it
		return dir.delete();
	}
	
	
	public void setStoreVersion(String version)
	{
		storeVersion = version;
	}
	
	public void setStoreLink(String link)
	{
		storeLink = link;
	}
	
	public void setNewVersionMessage(String message)
	{
		newVersionMessage = message;
	}
	
	public JSONArray getStatistics()
	{
		// The whole statistics store is one JSON array string under the key "JSON". A missing or
		// unparsable value gives an empty array, so callers never receive null.
		SharedPreferences settings = this.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		String jsonStats = settings.getString("JSON",null);
		if(jsonStats != null)
		{
			try {
				return new JSONArray(jsonStats);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return new JSONArray();
	}
	
	/**
	 * Returns null for an empty store, which callers treat as having no open entry.
	 */
	public JSONObject getLastStatistic() throws JSONException
	{
		JSONArray stats = getStatistics();
		if(stats.length()>0)
		{
			return stats.getJSONObject(stats.length()-1);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Synchronized with addStatistic and clearStatistics so each read-modify-write of the stored
	 * array is not interleaved.
	 */
	public synchronized void closeLastStatistic() 
	{
		try {
			JSONArray stats = getStatistics();
			JSONObject lastStats = getLastStatistic();
			// Closes an entry only while the last one is open ("azione" "true"). A second call
			// therefore adds no second closing entry.
			if(lastStats != null && lastStats.getString("azione").equals("true"))
			{
				// The closing entry is a copy of the open one, with "azione" "false" and the
				// current time. Page, edition and user stay the same so the two entries pair up.
				JSONObject jsonChiusura = new JSONObject(lastStats.toString());
				jsonChiusura.remove("azione");
				jsonChiusura.put("azione", "false");
				// getTime gives milliseconds, a 13-digit number for current dates. Its first 10
				// digits are whole seconds, so the last three (the milliseconds) are cut off.
				int endTime = Integer.parseInt(String.valueOf(new Date().getTime()).substring(0, 10));
				jsonChiusura.remove("timestamp");
				jsonChiusura.put("timestamp", String.valueOf(endTime));
				stats.put(jsonChiusura);
				SharedPreferences settings = this.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
				edit.putString("JSON", stats.toString());
				edit.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends an open entry. Page numbers are stored 1-based (page 0 is "1"), and any orientation
	 * other than portrait counts as landscape. On any exception the entry is dropped without
	 * notice.
	 */
	public synchronized void addStatistic(int pagina,Edizione edizione)
	{
		try {
			JSONArray stats = getStatistics();
			JSONObject json = new JSONObject();
			json.put("pagina",String.valueOf(pagina+1));
			json.put("edizione", edizione.getKey());
			json.put("testata",edizione.getHeading().getDirectory());
			json.put("azione", "true");
			String orientation = "portrait";
			if(DeviceUtils.getScreenOrientation() != Configuration.ORIENTATION_PORTRAIT) orientation = "landscape";
			json.put("orientation",orientation);
			// Same seconds cut as in closeLastStatistic: the first 10 digits of the millisecond
			// clock.
			json.put("timestamp", String.valueOf(new Date().getTime()).substring(0, 10));
			
			json.put("device",DeviceInfo.getDeviceInfo().name().toLowerCase());
			json.put("id_utente",User.getInstance().getUserID());
			json.put("session_id",DeviceUtils.getDeviceID());
			
			String consultata = "0";
			if(edizione.isOwned()) consultata = "1";
			json.put("consultata",consultata);
			
			stats.put(json);
			SharedPreferences settings = this.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = settings.edit();
			edit.putString("JSON", stats.toString());
			edit.commit();
		} catch (Exception e) {}
	}
	
	/**
	 * Removes the first sent entries, the ones a round has delivered; entries added since stay.
	 */
	public synchronized void clearStatistics(int sent)
	{
		// Copying from index sent keeps entries that were added while the upload was in flight. If
		// sent is at least the stored length, the result is an empty array.
		JSONArray stats = new JSONArray();
		JSONArray stored = getStatistics();
		for (int i = sent; i < stored.length(); i++)
			stats.put(stored.opt(i));
		SharedPreferences settings = this.getSharedPreferences("STATISTICS", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("JSON", stats.toString());
		edit.commit();
	}
	
	public void startSendingStatistics()
	{
		// Runs on the shared worker thread. It tries one upload and then sleeps 5 minutes,
		// repeating while sendingStats is true, so a stop takes effect only after the current
		// sleep.
		Runnable task = new Runnable() {
		    @Override
			public void run() {
		    	while(sendingStats)
		    	{
		    		// send the collected statistics to the web service
			    	try
					{	
						
						JSONArray statisticsArray = getStatistics();
						
						// Uploads only a non-empty, even count. With 3 stored entries the round is
						// skipped, so entries go out only in even batches such as complete
						// open/close pairs.
						if(statisticsArray.length()>0 && statisticsArray.length() % 2 == 0)
						{
							URI statsURL = new URI(VNPDatabaseCenter.getInstance().getSetting(ConfigsWithDefaults.STATSURL).toString());					

							HttpPost httpost = new HttpPost(statsURL);

							List<NameValuePair> nvps = new ArrayList<NameValuePair>();

							// The whole array travels as a single form field "jsonObj", UTF-8
							// encoded.
							nvps.add(new BasicNameValuePair("jsonObj", statisticsArray.toString()));

							httpost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));

							DefaultHttpClient httpclient = new DefaultHttpClient();
					        HttpResponse responsePost = httpclient.execute(httpost);
					        
					        InputStream response = responsePost.getEntity().getContent();
				
							byte[] buf = new byte[1024];
				
							ByteArrayOutputStream outStream = new ByteArrayOutputStream();
							int byteRead;
							while ((byteRead = response.read(buf)) != -1) 
							{
								outStream.write(buf,0,byteRead);
							}
							// The body is read fully and decoded with the platform default charset
							// before it is checked.
							String result = new String(outStream.toByteArray());
							response.close();
							httpclient.getConnectionManager().shutdown();
				
							// Any response body without "Error" counts as accepted and removes the
							// sent entries from the store. Otherwise they stay for the next round.
							if(result.contains("Error")==false)
							{
								// Clears exactly the count that was sent, so entries added after
								// the snapshot survive.
								clearStatistics(statisticsArray.length());
							}	
						}	
									
					} 
					catch (Exception e) 
			        {
			        	// Network, URL or JSON failures are only logged. The entries stay stored
			        	// for the next round.
			        	Log.d("Exception: ", ""+e.getMessage());
			        }
					try
					{
						Thread.sleep(5*60*1000);
					}
					catch (InterruptedException ex)
					{
						ex.printStackTrace();
					}
		    	}
		    }
		};
		// The first round starts 2 seconds after scheduling.
		worker.schedule(task, 2, TimeUnit.SECONDS);
	}
	
	
	@Override
	public void onTerminate() {
	    stopSendingStatistics();
	    super.onTerminate();
	}
	
	public void showUpdateMessageIfNewVersionAvailable()
	{
		// Versions are compared part by part, e.g. store "3.6" beats "3.5.2". No prompt appears
		// without a store version, or after one has been shown.
		if(storeVersion!=null && aggiornamentoShowed==false && isNewerVersion(storeVersion, VNPApplication.getInstance().getSoftwareVersion()))
		{
			// Dialogs must be built on the UI thread, so the work is posted to the current
			// activity.
			UniversalGetter.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(UniversalGetter.getContext());
					if(newVersionMessage!=null && newVersionMessage.length()>0)
					{
						builder.setMessage(newVersionMessage);
					}
					else
					{
						String message = (String)VNPDatabaseCenter.getInstance().getSetting("messageAggiornamentoBuild","E' disponibile un nuovo aggiornamento dell'app. Provvedi all'aggiornamento.");
						builder.setMessage(message);
					}
					
					String yes = (String)VNPDatabaseCenter.getInstance().getSetting("strBtYes", "Yes");
					builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							 if(storeLink!=null && (storeLink.contains("market://") || storeLink.contains("http://")))
							 {
								 UniversalGetter.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
							 }
							 else
							 {
								 // This overwrites storeLink, so later clicks go through this same
								 // branch.
								 storeLink = getPackageName();
								 try 
									{
						            	UniversalGetter.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + storeLink)));
			    	        	} 
			    	        	catch (ActivityNotFoundException anfe) 
			    	        	{
			    	        		UniversalGetter.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + storeLink)));
			    	        	}
							 }
						}
					});
					// With no stored label the button text is null.
					String annulla = (String)VNPDatabaseCenter.getInstance().getSetting("strBtAnnulla");
					builder.setNegativeButton(annulla, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
						}
					});
					// Set before show so a second call while the dialog is open shows nothing.
					// resetAggiornamentoShowed clears it to allow another prompt.
					aggiornamentoShowed = true;
					builder.show();
				}
			});
		}
	}
	
	public void stopSendingStatistics()
	{
		sendingStats = false;	
	}
	
	/**
	 * Opens a new entry only when edition, heading or page differs from the last entry. The stored
	 * page is 1-based and currentPage is 0-based, so last "5" with currentPage 4 matches and
	 * nothing is written. With no earlier entry the page default 0 cannot equal currentPage+1 for
	 * any page from 0 up, so a new entry opens.
	 */
	public void closeAndAddStatistic(int currentPage,Edizione currentEdition)
	{
		try {
			JSONObject lastStatistic = getLastStatistic();
			int page = 0;
			String edizione = "",testata="";
			if(lastStatistic!=null)
			{
				page = Integer.parseInt(lastStatistic.get("pagina").toString());
				edizione = lastStatistic.getString("edizione");
				testata = lastStatistic.getString("testata");
			}
			
			if(edizione.equals(currentEdition.getKey())==false || testata.equals(currentEdition.getHeading().getDirectory())==false || page!=(currentPage+1))
			{
				closeLastStatistic();
				addStatistic(currentPage, currentEdition);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	
	public Typeface getFont()
	{
		// Custom fonts come from the asset "fonts/font.ttf". Otherwise a system typeface is looked
		// up by the configured name. Each call creates a new Typeface.
		boolean productHasCustomFonts = VNPDatabaseCenter.getInstance().isCustomFontEnabled();
		if(productHasCustomFonts)
		{
			return Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
		}
		else return Typeface.create(VNPDatabaseCenter.getInstance().getFontName(), Typeface.NORMAL);
	}
	
	
	///COOKIE 
	public void syncCookies(Context context) 
	{
	    // createInstance must run before CookieSyncManager.getInstance, which is used below to
	    // flush the cookies the database center added.
	    CookieSyncManager.createInstance(context);
	    CookieManager cookieManager = CookieManager.getInstance();
	    
	    VNPDatabaseCenter.getInstance().addCookiesToSyncer(cookieManager);
	    
	    CookieSyncManager.getInstance().sync();
	}
	
	
	////PUSH NOTIFICATION
	public static final String EXTRA_MESSAGE = "message";
    /**
     * Keys and tag for the push registration preferences and logs. EXTRA_MESSAGE is the intent
     * extra the receiver shows.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    static final String TAG = "VNP Push";

    /**
     * Set in onCreate when Play Services is available, or lazily in registerInBackground.
     */
    private GoogleCloudMessaging gcm;
    private String regid;
    
    private String urlPushStoreToken;
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, show a toast describing the problem.
     */
    private boolean checkPlayServices() {
        // Codes other than the four checked still return false, but without a toast.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        
        	if (resultCode != ConnectionResult.SUCCESS) {
        	    if (resultCode == ConnectionResult.SERVICE_DISABLED) {
        	    	 Toast.makeText(this, "Google Play Services Disabled", Toast.LENGTH_LONG).show();
        	    }
        	    else if (resultCode == ConnectionResult.SERVICE_INVALID) {
        	    	Toast.makeText(this, "Google Play Services Invalid", Toast.LENGTH_LONG).show();
        	    }
        	    else if (resultCode == ConnectionResult.SERVICE_MISSING) {
        	    	Toast.makeText(this, "Google Play Services Missing", Toast.LENGTH_LONG).show();
        	    }
        	    else if (resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
        	    	Toast.makeText(this, "Google Play Services Version Update Required", Toast.LENGTH_LONG).show();
        	    	
        	    }
        	    return false;
        	}
        return true;
    }
    
    
    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getVNPPreferences(context);
        // The versionCode is saved with the ID so getRegistrationId can drop the ID after an app
        // upgrade.
        int appVersion = getVersionCode();
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
	
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getVNPPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty())	//regid mancante o vuoto
        {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getVersionCode();
        if (registeredVersion != currentVersion) 
        {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences once the backend has accepted it.
     */
    private void registerInBackground() {
        // The network calls run on the AsyncTask's background thread. The message it builds is not
        // used, since onPostExecute is empty.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // regid is replaced even when the backend later rejects it. Only an accepted
                    // ID is persisted, so a rejected one is requested again on the next check.
                    regid = gcm.register(VNPDatabaseCenter.getInstance().getSetting(ConfigsWithDefaults.PUSH_VENDOR_ID).toString());
                    msg = "Device registered, registration ID=" + regid;
                    
                    boolean registered = sendRegistrationIdToBackend();
                    if(registered)
                    {
                    	storeRegistrationId(context, regid);
                    }

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
				return msg;
            }
            
            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }
    
    private SharedPreferences getVNPPreferences(Context context) {
        // Push data lives in its own preferences file named after the package plus "_VNP", apart
        // from "STATISTICS".
        return getSharedPreferences(getPackageName() + "_VNP",Context.MODE_PRIVATE);        
    }
    
    
    
    /**
     * Sends the registration ID to the backend
     *
     */
    private boolean sendRegistrationIdToBackend() throws IOException
    {
    	boolean result = false;
    	URL url;
		try {
			// udid and token are appended with '&', not '?', onto the stored push URL.
			url = new URL(urlPushStoreToken + "&udid=" + DeviceInfo.getDeviceID() + "&token=" + regid);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Only HTTP 200 counts as accepted. IOExceptions pass up to registerInBackground,
			// while a malformed URL just gives false.
			if(con.getResponseCode()==HttpURLConnection.HTTP_OK) result = true;
			con.disconnect();
		} catch (MalformedURLException e) 
		{	
			e.printStackTrace();
		}
		return result;
    }
	
	
}
