package com.gartefen.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.util.RSLog;
import com.gartefen.view.RSApplication;

/***
 * This the default implimentation of the service class that handles the registration of the GCM, if needed this can be overriden
 * and used directly in the different application implementations of the overall Relevant Solutions platform.
 *		
 * 
 * Whenever a new token is generated the OnTokenRefresh() method is
 * called. From this method you should send the new token to
 * the server. You can make this call to resend the token to server
 * within the same method as the generation
 * of the new Token.
 *
 */

public class RSGcmRegistrationService extends IntentService {

	private static final String TAG = "RSRegistrationIntentService";
	/**
	 * Appended to the package name to form the preference key, e.g.
	 * "com.example.app_sentTokenToServer".
	 */
	public static final String SENT_TOKEN_TO_SERVER = "_sentTokenToServer";

	public RSGcmRegistrationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The token work is handed to an AsyncTask, so onHandleIntent returns before it finishes.
		getTokenInBackground();
	}

	/**
	 * Stores whether the registration token has been sent to the server.
	 *
	 * @param sent
	 *            Whether the token was sent.
	 */

	static void updateSent(Boolean sent) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(RSApplication.getInstance());

		String applicationName = RSApplication.getInstance().getPackageName();

		sharedPref.edit()
				.putBoolean(
						applicationName + RSGcmRegistrationService.SENT_TOKEN_TO_SERVER,
						sent).apply();
	}

	static boolean hasSent() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(RSApplication.getInstance());

		String applicationName = RSApplication.getInstance().getPackageName();

		return sharedPref.getBoolean(
				applicationName
						+ RSGcmRegistrationService.SENT_TOKEN_TO_SERVER, false);
	}

	public void getTokenInBackground() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {

					String applicationName = RSApplication.getInstance()
							.getPackageName();
					String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
					
					InstanceID instanceID = InstanceID.getInstance(RSApplication.getInstance());
					
					String token = instanceID.getToken(GCM_SENDER_ID, "GCM");

					// The token goes to the API only when it is not yet marked sent. The topic
					// subscription runs on every call.
					if (!RSGcmRegistrationService.hasSent()) {
						GarteFenAPI.getInstance()
								.registerForNotifications(token);
					}

					GcmPubSub pubSub = GcmPubSub.getInstance(RSApplication.getInstance());
					// Subscribes to a topic named after the package, e.g.
					// "/topics/com.example.app".
					pubSub.subscribe(token, "/topics/" + applicationName, null);
					
					RSLog.i(TAG, "GCM Registration Token received");
					// Marked sent only after registration and subscription both succeed. Any
					// exception clears the flag, so the next run registers again.
					updateSent(true);

				} catch (Exception e) {
					RSLog.d(TAG, "Failed to complete token refresh", e);
					updateSent(false);
				}
				return null;
			}
		}.execute();

	}

}
