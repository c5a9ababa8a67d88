/*
 * Stand-in for com.google.android.gms.iid.InstanceID (play-services-iid, not served here), for
 * running under Robolectric on this machine. With no registration service on this host, a token is a
 * random UUID made on the first request for a sender and scope and kept in this install's
 * SharedPreferences, so it stays the same until the app's data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "instance_id_stand_in";
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** State lives in SharedPreferences, so every instance of an install sees the same. */
    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /** This install's token for the sender (authorizedEntity) and scope. */
    public String getToken(String authorizedEntity, String scope) {
        String key = "token|" + authorizedEntity + "|" + scope;
        synchronized (InstanceID.class) {
            String token = prefs.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
