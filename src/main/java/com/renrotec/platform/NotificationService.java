/*
 * Posts one notification for each start request and then stops, so the service lives only as long
 * as an onStartCommand call. On Android O and later it registers a channel named after the app
 * before building the notification, because a channel id is required there. Older versions use the
 * builder that takes no channel.
 */
package com.renrotec.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import vn.fentalix.game.sdk.R;

/**
 * Started by SiriusActivity.StartNotificationService: posts one notification made from the
 * "title" and "message" of the bundle nested under the intent's "op" extra, then stops.
 */
public class NotificationService extends Service {

	private static final String CHANNEL_ID = "game";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing "op" bundle posts nothing, but control still falls through to
		// stopSelf below.
		Bundle op = intent == null ? null : intent.getBundleExtra("op");
		if (op != null) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel that already exists with the same id does nothing, so
				// repeating this on every start is harmless.
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
			}
			builder.setSmallIcon(getApplicationInfo().icon)
					.setContentTitle(op.getString("title", getString(R.string.app_name)))
					.setContentText(op.getString("message", ""))
					.setAutoCancel(true);
			// startId is used as the notification id, so separate starts normally produce separate
			// notifications instead of replacing one.
			manager.notify(startId, builder.build());
		}
		// stopSelf(startId) stops the service only if no later start has arrived, so overlapping
		// requests each still get to post.
		stopSelf(startId);
		// If the process is killed, the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}
}
