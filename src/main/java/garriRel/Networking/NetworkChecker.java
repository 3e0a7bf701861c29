/*
 * Tracks whether Wi-Fi or mobile data is connected and notifies registered listeners when that
 * changes. The shared instance checks once on creation; later changes are only seen when
 * checkConnection is called again. The static Wi-Fi and mobile helpers query the system directly
 * and do not touch the stored state.
 */
package garriRel.Networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import garriRel.Events.ConnectionStateChangedEvent;
import garriRel.Events.EventListenerList;
import garriRel.Events.Listeners.ConnectionStateChangedListener;
import garriRel.Helper.UniversalGetter;

public class NetworkChecker {

	private boolean connected = false;
	private static NetworkChecker instance = null;

	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * No listener can be registered yet, so a change found by this first check reaches nobody.
	 */
	private NetworkChecker() {
		checkConnection();
	}

	public static NetworkChecker getInstance() {

		if (instance == null)
			instance = new NetworkChecker();

		return instance;
	}

	public boolean isConnected(){
		return connected;
	}
	
	/**
	 * Any failure, such as no stored context or no Wi-Fi NetworkInfo, ends in the catch and yields
	 * false.
	 */
	public static boolean isWifiConnected(){
		
		boolean result = false;
		
		try{
			
			ConnectivityManager mgr = (ConnectivityManager)  UniversalGetter.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			result = wifiInfo.isConnectedOrConnecting();
			
		} catch(Exception e){}
		
		return result;
	}
	

	public static boolean isOthersConnected(){
		
		boolean result = false;
		
		try{
			
			ConnectivityManager mgr = (ConnectivityManager)  UniversalGetter.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  mobileInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			result = mobileInfo.isConnectedOrConnecting();
			
		} catch(Exception e){}
		
		return result;
	}
	
	public synchronized void checkConnection(){

		try{
			
			// If the context is not set yet the exception is swallowed and the stored state stays
			// as it was.
			ConnectivityManager mgr = (ConnectivityManager)  UniversalGetter.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo  wifiInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo  mobileInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			boolean checkConnected;
			
			// A device without that radio has no NetworkInfo for it (null)
			if(wifiInfo != null && wifiInfo.isConnectedOrConnecting()){
				checkConnected = true;
			}else{
				if(mobileInfo != null && mobileInfo.isConnectedOrConnecting()){
					checkConnected = true;
				}else{
					checkConnected = false;
				}
			}
			
			// Listeners run before connected is updated, so isConnected inside a callback still
			// returns the old value.
			if (checkConnected != connected) {
				fireConnectionStateChangedEvent(new ConnectionStateChangedEvent(this, checkConnected));
				connected = checkConnected;
			}

		} catch(Exception e){}
	}

	public void addConnectionStateChangedListener(ConnectionStateChangedListener listener) {
		listenerList.add(ConnectionStateChangedListener.class, listener);
	}

	public void removeConnectionStateChangedListener(ConnectionStateChangedListener listener) {
		listenerList.remove(ConnectionStateChangedListener.class, listener);
	}

	protected void fireConnectionStateChangedEvent(ConnectionStateChangedEvent evt) {
		// The array holds pairs of listener type and listener, hence the step of two and the cast
		// of the entry after each matching type.
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == ConnectionStateChangedListener.class) {
				((ConnectionStateChangedListener) listeners[i + 1]).connectionStateChanged(evt);
			}
		}
	}

}
