/*
 * Each push intent becomes one notification whose text is the EXTRA_MESSAGE extra and whose title
 * is the app name; a tap opens VNPActivity and dismisses it. The fixed notification id means a new
 * message replaces the one shown.
 */
package team.vc.piu;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

/**
 * Started by VNPGoogleCloudMessageBroadcastReceiver: posts the push message as a notification
 * that opens VNPActivity, then releases the receiver's wake lock.
 */
@SuppressWarnings("deprecation")
public class VNPGoogleCloudMessageIntentService extends IntentService {

	private static final String CHANNEL_ID = "push";
	private static final int NOTIFICATION_ID = 1;

	public VNPGoogleCloudMessageIntentService() {
		super("VNPGoogleCloudMessageIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a notification needs a channel; creating one whose id already exists
			// makes no second channel, so this runs on every message.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		}
		// FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, VNPActivity.class), PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(intent.getStringExtra(VNPApplication.EXTRA_MESSAGE))
				.setContentIntent(open)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
		VNPGoogleCloudMessageBroadcastReceiver.completeWakefulIntent(intent);
	}
}
