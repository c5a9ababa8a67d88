package com.gartefen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartefen.view.RSApplication;

import java.util.concurrent.TimeUnit;

/**
 * Remembers, per screen key, when that screen last synced, so screens refresh only after some
 * hours. The times are kept in SharedPreferences and survive restarts.
 */
public class RSSyncManagementUtil {

    private static final String PREFERENCES = "rs_view_sync";

    /**
     * Time since a screen's last sync.
     */
    public static class TimeSinceSync {
        /**
         * Whole hours elapsed in total (not an hour-of-day part): 2 h 59 min gives 2, 27 h gives 27.
         */
        public final long hours;

        TimeSinceSync(long hours) {
            this.hours = hours;
        }
    }

    /**
     * Records now as the last sync of viewId.
     */
    public static void saveViewSync(String viewId) {
        preferences().edit().putLong(viewId, System.currentTimeMillis()).apply();
    }

    /**
     * A key that never synced counts from 1970, so its sync is always due.
     */
    public static TimeSinceSync getTimeSinceSync(String viewId) {
        long elapsed = System.currentTimeMillis() - preferences().getLong(viewId, 0);
        return new TimeSinceSync(TimeUnit.MILLISECONDS.toHours(elapsed));
    }

    private static SharedPreferences preferences() {
        return RSApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
