/*
 * Logs through android.util.Log only while debug is on, tagging each line with the caller's class
 * name.
 */
package garriRel.Helper;

import android.util.Log;

public class Develop {
    private static boolean debug = true;

    public static boolean isDebugActive(){
        return debug;
    }

    public static void log(Class x, String message){
        if(isDebugActive()){
            String tagName = x.getSimpleName();

            // Anonymous classes have an empty simple name, so the enclosing class names the tag
            // instead.
            if (tagName.equals("")){
                tagName = x.getEnclosingClass().getSimpleName();
            }

            Log.v(tagName, message);
        }
    }

    public static void log(Class x, String message, Exception e){
        if(isDebugActive()){
            String tagName = x.getSimpleName();

            if (tagName.equals("")){
                tagName = x.getEnclosingClass().getSimpleName();
            }

            Log.e(tagName, message, e);
        }
    }

}
