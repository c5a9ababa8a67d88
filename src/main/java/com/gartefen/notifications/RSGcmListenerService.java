package com.gartefen.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.gartefen.R;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSNotificationActivity;

/**
 * This is the default implementation of the GCM Listener. It can either be overridden or used directly as necessary by the behaviors needed by the Relevant Solutions platform. 
 *
 */
public class RSGcmListenerService extends GcmListenerService {
	/**
	 * A fixed id means each new message replaces the previous notification instead of adding
	 * another.
	 */
	private static final int NOTIFICATION_ID = 1;

	@Override
	/***
	 * When recieving a the GCM notification information, if extra data is passed through with the notification it is captured here as well. 
	 * This extra metadata allows special deep-links or custom interactions within the app and allows for customized interactions from the notification
	 * in the tray out side of the normal path that the application takes uppon navigation from the icon. 
	 */
	public void onMessageReceived(String from, Bundle data) {
		try {
			String message = data.getString("body");
			String badgeStr = data.getString("badge");
			// The color is required. Color.parseColor throws on a missing or unparseable value,
			// and the outer catch then posts nothing.
			int color = Color.parseColor(data.getString("color"));
			String bodyTitle = data.getString("title");
			
			// A missing or empty title falls back to the application title.
			if (bodyTitle == null || bodyTitle.isEmpty()) bodyTitle = RSApplication.getApplicationTitle();
			
			// A missing or non-numeric badge becomes 0 rather than failing the message.
			int badge = 0;
			try {
				if (badgeStr != null && !badgeStr.isEmpty()) {
					badge = Integer.parseInt(badgeStr);
				}
			} catch (Exception e) {
				badge = 0;
			}
			// Pulls the options as strings, then re-inflated them into the data needed in the 
			// application opens 
			String notificationType = data.getString("notificationType");
			String notificationTypeId = data.getString("notificationTypeId");
			
			if (notificationType == null) notificationType = "";
			PendingIntent contentIntent;
			
			
			// A non-empty notificationType routes the tap to RSNotificationActivity with the type,
			// id and a title that falls back to the body. Otherwise the configured notification
			// class opens with no extras.
			if (notificationType.length() > 0) {
				Intent intent = new Intent(getApplicationContext(), RSNotificationActivity.class);
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.putExtra("notificationType", notificationType);
				intent.putExtra("notificationTypeId", notificationTypeId);
				String title = data.getString("title");
				if (title == null || title.isEmpty()) {
					intent.putExtra("notificationTitle",  message);
				} else {
					intent.putExtra("notificationTitle",  title);
				}
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so
				// the tap carries this message's extras rather than an older one's.
				contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			} else {
				Intent intent = new Intent(getApplicationContext(), RSApplication.getInstance().getNotificationClass());
				
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// This intent has no extras, so updating an existing PendingIntent is enough.
				contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_launcher);

			NotificationManager notificationManager = (NotificationManager)
					getSystemService(NOTIFICATION_SERVICE);
			
			
			
			// From Android O a notification needs a channel. Creating an existing channel again
			// only updates its name and description.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, RSApplication.getInstance().getCurrentAffiliate().applicationTitle, NotificationManager.IMPORTANCE_DEFAULT);
				// Configure the notification channel.
				channel.setDescription("Channel description");
				channel.enableLights(true);
				channel.setLightColor(color);
				channel.enableVibration(true);
				channel.setShowBadge(true);
				notificationManager.createNotificationChannel(channel);
			}
			Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
					// Set the icon that will appear in the notification bar
					// and any other small icon field
					.setSmallIcon(R.drawable.ic_notification_small)
					.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
					.setContentTitle(bodyTitle)
					.setContentText(message)
					// Dismiss the notification from the notification area when
					// the user clicks on it.
					.setAutoCancel(true)
					// Set the color of the notification
					.setColor(color)
					.setNumber(badge)
					// Set the large icon shown in the notification
					.setLargeIcon(largeIcon)
					// Set the sound to be played whenever the notification is
					// posted
					.setSound(
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
					.setGroup(RSApplication.getInstance().getCurrentAffiliate().applicationTitle)
					// Set the pending intent to be triggered when the user clicks
					// on the notification
					.setContentIntent(contentIntent).build();

			notificationManager.notify(NOTIFICATION_ID, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String NOTIFICATION_CHANNEL_ID = "rs_notification_channel";


}
