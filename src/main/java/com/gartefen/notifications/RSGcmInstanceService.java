package com.gartefen.notifications;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/***
 * Default implementation for the InstanceID class that can either be overridden or used directly by the application. 
 *
 */
public class RSGcmInstanceService extends InstanceIDListenerService {

	@Override
	public void onTokenRefresh() {
		// Fetch updated Instance ID token and notify our app's server of any
		// changes (if required)
		// Whenever a new token is generated the OnTokenRefresh() method is
		// called. From this method you should send the new token to
		// the server. You can make this call to resend the token to server
		// within the same method as the generation
		// of the new Token using the RSGcmRegistrationService class.
		RSGcmRegistrationService.updateSent(false);

		Intent intent = new Intent(this, RSGcmRegistrationService.class);
		startService(intent);
	}
}
