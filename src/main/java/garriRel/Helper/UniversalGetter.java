/*
 * Stores one static Activity, set via setInstancer, that other classes read as their Context;
 * until set, both getters return null.
 */
package garriRel.Helper;

import android.app.Activity;
import android.content.Context;

public class UniversalGetter {

	
		
	private static Activity instance = null;
	
	
	public static void setInstancer(Activity instanced){
		instance = instanced;
	}
	
	public static Context getContext(){
		return instance;
	}
	
	public static Activity getActivity(){
		return instance;
	}
	
	
	
	
}
