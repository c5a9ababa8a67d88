/*
 * Hosts the shared start-up steps for screens built on it, then routes incoming links to the
 * notification screen. onCreate tints the status bar and recents entry, opens any link carried by
 * the launch intent, shows and clears a referral stored on the API singleton, enables location
 * handling and, where supported, lightens the navigation bar. onNewIntent sends later intents
 * through the same link handling.
 */
package com.gartefen.view

import android.app.ActivityManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import com.gartefen.R
import com.gartefen.api.GarteFenAPI

open class RSFragmentActivity : RSMinimalActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any exception from registering this class is swallowed, so the rest of onCreate still
        // runs.
        try {
            RSApplication.getInstance().setNotificationClass(this.javaClass)
        } catch (e: Exception) {
        }

        // Status bar colour only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flags are set before the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = RSApplication.getPrimaryColorStd()
            // Gives this task its title, launcher icon and darker primary colour in the recent
            // apps list.
            val tDesc = ActivityManager.TaskDescription(
                    RSApplication.getApplicationTitle(),
                    BitmapFactory.decodeResource(resources, R.drawable.ic_launcher),
                    RSApplication.getPrimaryColorDarkStd())
            setTaskDescription(tDesc)
        }

        processDeepLinks(intent)

        // The stored referral is shown once and then cleared, so a later creation of this activity
        // does not open it again; an empty value is left in place without opening anything.
        if (GarteFenAPI.getInstance().pendingReferral != null) {
            val pending = GarteFenAPI.getInstance().pendingReferral
            if (pending.isNotEmpty()) {
                displayLink(GarteFenAPI.getInstance().pendingReferral)
                GarteFenAPI.getInstance().pendingReferral = null
            }
        }

        RSApplication.getInstance().handleLocationOn()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && RSApplication.getInstance().supportsLightNavigation()) {
            window.navigationBarColor = ContextCompat.getColor(this, R.color.white)
            // This assignment sets this one flag, replacing any other system UI flags on the decor
            // view.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        processDeepLinks(intent)
    }

    /**
     * Returns true when the intent carries a data URI, which is opened as a link, and false when
     * it carries none; subclasses may override it.
     */
    open fun processDeepLinks(intent: Intent): Boolean? {
        val data = intent.data
        if (data != null) {
            val link = data.toString()
            displayLink(link)
            return true
        }

        return false
    }

    /**
     * Every link, whether a deep link or a stored referral, reaches the notification screen as its
     * "referral" extra.
     */
    private fun displayLink(link: String) {
        val reIntent = Intent(this, RSNotificationActivity::class.java)
        reIntent.putExtra("referral", link)
        startActivity(reIntent)
    }
}
