/*
 * Handles incoming Google Cloud Messaging broadcasts by handing the intent to
 * VNPGoogleCloudMessageIntentService under a wake lock. It then shows the pushed text itself in a
 * custom long toast. The toast has a black header holding the scaled app icon and the app name,
 * above the message text, inside a dark grey box. Fonts come from the VNPApplication singleton.
 */
package team.vc.piu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class VNPGoogleCloudMessageBroadcastReceiver extends WakefulBroadcastReceiver
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    	// Retargets the same intent at the service in this package, so the service receives
	    	// all of the push extras.
	    	ComponentName comp = new ComponentName(context.getPackageName(), VNPGoogleCloudMessageIntentService.class.getName());
	    	// Start the service, keeping the device awake while it is launching.
	    	startWakefulService(context, (intent.setComponent(comp)));
	    	// Reports success for the broadcast.
	    	setResultCode(Activity.RESULT_OK);
	    	LinearLayout headerLayout = new LinearLayout(context);
	    	headerLayout.setBackgroundColor(Color.BLACK);
	    	TextView titolo = new TextView(context);
    		titolo.setTextColor(Color.WHITE);
    		titolo.setTextSize(15);
    		titolo.setTypeface(VNPApplication.getInstance().getFont());
    		titolo.setGravity(Gravity.CENTER);
    		titolo.setText(R.string.app_name);
    		
    		
    		DisplayMetrics metrics = context.getResources().getDisplayMetrics(); 
    		ImageView iconaImg = new ImageView(context);
    		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    		// Divides by 3/scaledDensity, which is the same as multiplying by scaledDensity/3. A
    		// 90-pixel icon at scaledDensity 2 becomes 60 pixels.
    		float bw = ((float)bm.getWidth()/(3.0f/(float) metrics.scaledDensity));
    	    float bh = ((float)bm.getHeight()/(3.0f/(float) metrics.scaledDensity));
    	    iconaImg.setImageBitmap(Bitmap.createScaledBitmap(bm, (int)bw, (int)bh, false));
    	    headerLayout.addView(iconaImg);
    	    
    	    LinearLayout.LayoutParams layoutParams;
    		layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    		headerLayout.addView(titolo,layoutParams);
    		
    		TextView message = new TextView(context);
    	    	message.setTextColor(Color.WHITE);
    	    	message.setTextSize(15);
    	    	message.setTypeface(VNPApplication.getInstance().getFont());
    	    	message.setGravity(Gravity.CENTER_VERTICAL);
    	    	// A push without a "message" string (a service message) shows an empty one.
    	    	String messaggio = intent.getStringExtra(VNPApplication.EXTRA_MESSAGE);
    	    	if (messaggio == null) messaggio = "";
    	    	// Pads short text with spaces to 200 characters, e.g. 50 characters get 150
    	    	// spaces. Text of 200 characters or more is left unchanged.
    	    	if(messaggio.length()<200)
    	    	{
    	    		for(int i = messaggio.length();i<200;i++)
    	    		{
    	    			messaggio = messaggio + " ";
    	    		}
    	    	}
    	    	message.setText(messaggio);
    	    	message.setPadding(20,0,20,10);
    	    	
    	    	
    	    	
    	    	LinearLayout toastLayout = new LinearLayout(context);
    	    	// A fixed 320x200 pixel box; the vertical orientation stacks the header above the message.
    	    	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(320,200);
    	    	toastLayout.setLayoutParams(param);
    	    	toastLayout.setBackgroundColor(Color.DKGRAY);
    	    	toastLayout.setOrientation(LinearLayout.VERTICAL);
    	    	
    	    	toastLayout.addView(headerLayout);
    	    	toastLayout.addView(message);
    	    	
    	    	Toast toast = new Toast(context);
    	    	toast.setView(toastLayout);
    	    	toast.setDuration(Toast.LENGTH_LONG);
    	    	// Centered vertically on screen with no offset.
    	    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    	    	toast.show();
	    }
}
