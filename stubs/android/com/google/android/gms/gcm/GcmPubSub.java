/*
 * Stand-in for com.google.android.gms.gcm.GcmPubSub (play-services-gcm, not served here), for
 * running under Robolectric on this machine. There is no push service on this host: subscribe keeps
 * each token's topics in this install's SharedPreferences.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private static final String PREFS = "gcm_pubsub_stand_in";
    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** State lives in SharedPreferences, so every instance of an install sees the same. */
    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    /** Adds topic to the topics kept for token; extras are not used here. */
    public void subscribe(String token, String topic, Bundle extras) {
        synchronized (GcmPubSub.class) {
            Set<String> topics = new HashSet<>(prefs.getStringSet("topics_" + token, new HashSet<String>()));
            topics.add(topic);
            prefs.edit().putStringSet("topics_" + token, topics).commit();
        }
    }
}
