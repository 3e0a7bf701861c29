/*
 * Works out the device's display properties once, in a static initializer that runs on first use
 * of the class, and exposes them through static getters. It records real screen height, density,
 * navigation bar height, a tablet flag, a size bucket, a status bar height and a purchase
 * container height. The initializer reads UniversalGetter's activity and context, so the class
 * must not be touched before those are available. Nothing recomputes the values afterwards, for
 * example after rotation.
 */
package Configs;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import garriRel.Helper.UniversalGetter;
import garriRel.Utils.DeviceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import team.vc.piu.R;

public class DeviceInfo {

	public static enum DeviceType{

		/**
		 * The initializer picks only GALAXY, GALAXYB, GALAXYBP or GALAXYBBP. Any other outcome
		 * keeps the default GALAXYS.
		 */
		GALAXY("galaxy"),GALAXYS("galaxys"),GALAXYB("galaxyb"),GALAXYBP("galaxybp"),GALAXYBBP("galaxybbp"),KINDLEFIRE("galaxykindlefire"),KINDLEFIREHD("galaxykindlefirehd");

		private String tag=null;
		private DeviceType(String tag){
			this.tag=tag;
		}
		public String getTag(){
			return(tag);
		}
		
		public String toString(){
			return getTag();
		}

	}

	private static String manufacturer="";

	private static String deviceID="";

	private static boolean isTablet=false;
	
	private static int acquistaContainerHeight=72;

	public static String getDeviceID() {
		return deviceID;
	}

	/**
	 * Kept for phones whose longer side is below 1180 and for tablets below the lower tablet
	 * threshold.
	 */
	private static DeviceType deviceInfo=DeviceType.GALAXYS;
	
	private static int densityDpi=0;
	private static float scaleDensity=0;
	
	/**
	 * metodo che ritorna il densityDpi restituito da android
	 */
	public static int getDensityDpi() {
		return densityDpi;
	}
	
	/**
	 * metodo che ritorna lo scaleDensity restituito da android
	 */
	public static float getScaleDensity() {
		return scaleDensity;
	}

	public static float MAX_DENSITY=3;


	static{

		int realHeight=0;

		DisplayMetrics metrics = new DisplayMetrics();
		Display display = UniversalGetter.getActivity().getWindowManager().getDefaultDisplay();

		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {        
				display.getRealMetrics( metrics );
				realHeight = metrics.heightPixels;
			} else {
				// Before the API check passes, the raw height is read through reflection. A
				// missing method or a failed invocation only prints the stack trace, and
				// realHeight stays 0.
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				try {
					mGetRawW.invoke(display);
					realHeight = (Integer) mGetRawH.invoke(display);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

			}
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		
		//densità del dispositivo
		DisplayMetrics dm=UniversalGetter.getContext().getResources().getDisplayMetrics();
		densityDpi=dm.densityDpi;
		scaleDensity=dm.scaledDensity;

		int height=DeviceUtils.getHeight();
		int width=DeviceUtils.getWidth();
		// For example, 1920 real minus 1776 from DeviceUtils.getHeight() gives 144. When
		// realHeight stayed 0, the value is negative.
		//Compariamo le differenze per individuare la navigation bar permanente
		navigationBarHeight=realHeight-height;

		manufacturer=Build.MANUFACTURER;

		// The longer side is used so orientation does not matter; for example, 800x1280 gives 1280
		// either way.
		int dimension=height;

		if (width>height)
			dimension=width;

		int galaxybp=1024;
		int galaxybbp=1180;

		// On these devices the standard-tablet threshold drops from 1024 to 970.
		if (DeviceUtils.isDevice3dot0()){
			galaxybp=970;	
		}

		//valuto che non ho barre
		statusBarHeight=0;
		// Defaults are reset here before classification, so branches that assign nothing leave a 0
		// status bar and a container height of 72.
		acquistaContainerHeight=72;

		isTablet=false;

		//tablet se la risorsa deviceType non indica uno smartphone
		if (!UniversalGetter.getContext().getResources().getString(
					R.string.deviceType).equals("SMARTPHONE"))
			isTablet=true;

		//calcolo barre per tablet
		if (isTablet){
			//se ho un tablet

			if (dimension<galaxybp){

			} else {

				// Example: a tablet with dimension 1100 becomes GALAXY, with statusBarHeight 90 if
				// the manufacturer is Amazon. At 1280 it becomes GALAXYB with statusBarHeight 0.
				if (dimension>=galaxybp&&dimension<galaxybbp){
					//se è un tablet standard
					deviceInfo=DeviceType.GALAXY;

					if (manufacturer.equalsIgnoreCase("amazon"))
						statusBarHeight=90;

				} else if (dimension>=galaxybbp){
					//se ho un tablet grande
					deviceInfo=DeviceType.GALAXYB;				
				}
			}

		} else {
			//se ho uno smartphone

			if (dimension<galaxybbp){
				// Example: a phone with dimension 960 stays GALAXYS, with statusBarHeight 38 and
				// container height 72.
				statusBarHeight=38;
			}


			// Exactly 1600 lands in this branch because of the <=, so the else-if below catches
			// only values above 1600. For example, 1280 gives GALAXYBP, 48 (116 on Amazon) and 96,
			// while 1920 gives GALAXYBBP, 80 and 96.
			if (dimension>=galaxybbp
					&&dimension<=1600){

				deviceInfo=DeviceType.GALAXYBP;
				
				statusBarHeight=48;

				if (manufacturer.equalsIgnoreCase("amazon"))
					statusBarHeight=116;

				acquistaContainerHeight=96;

			} else if (dimension>=1600){

				deviceInfo=DeviceType.GALAXYBBP;

				statusBarHeight=80;

				acquistaContainerHeight=96;
			}

		}

		deviceID=DeviceUtils.getDeviceID();

	}

	public static DeviceType getDeviceInfo() {
		return deviceInfo;
	}
	
	public static boolean isTablet(){
		return(isTablet);
	}
	
	public static String getManufacturer(){
		return(manufacturer);
	}
	
	/**
	 * Declared without an initializer on purpose, since the earlier static block assigns it. An
	 * initializer added here would run after that block in textual order and overwrite the
	 * computed value.
	 */
	private static int statusBarHeight;
	
	public static int getStatusBarHeight(){
		return(statusBarHeight);
	}

	/**
	 * Same rule as statusBarHeight: adding an initializer here would erase the difference computed
	 * in the static block.
	 */
	private static int navigationBarHeight;
	
	public static int getSystemNavigationBarHeight(){
		return(navigationBarHeight);
	}
	
	public static int getAcquistaContainerHeight(){
		return(acquistaContainerHeight);
	}
	
}
