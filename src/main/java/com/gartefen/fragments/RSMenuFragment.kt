/*
 * Builds a navigation menu whose entries depend on a message count fetched from GarteFenAPI.
 * isCurrentView starts the request, and onMessagesCount stores the result and calls refreshMenu,
 * which recreates one view per MenuObject inside wrapperMenu. A click maps the view's tag back to
 * a position in menuObjects, and processMenuSelection starts the matching activity. The loading
 * flag and the shared progress bar link the request and its callbacks. onCreateView must run
 * first, because isCurrentView checks _inflater and refreshMenu needs wrapperMenu and _inflater.
 */
package com.gartefen.fragments

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.gartefen.R
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSChat
import com.gartefen.api.model.RSChatExpanded
import com.gartefen.api.model.RSMessageCount
import com.gartefen.api.response.RSResponseChat
import com.gartefen.api.response.RSResponseChatI
import com.gartefen.util.menu.MenuObject
import com.gartefen.util.menu.Utils
import com.gartefen.view.RSApplication
import com.gartefen.view.RSFavoritesActivity
import com.gartefen.view.RSHelpActivity
import com.gartefen.view.RSMessagesActivity
import com.gartefen.view.RSQuickCheckinActivity
import com.gartefen.view.RSReferralCodeActivity
import com.gartefen.view.RSSettingsActivity
import com.gartefen.view.RSShareToEarnActivity

/**
 * Acts as its own chat response listener, but only the message count and error callbacks do
 * anything.
 */
class RSMenuFragment : RSDefaultFragment(), RSResponseChatI {
    private var _inflater: LayoutInflater? = null
    private var wrapperMenu: LinearLayout? = null
    private var _progressBar: ProgressBar? = null
    private var menuObjects: MutableList<MenuObject>? = null
    /**
     * Set true when a request starts and cleared by both onMessagesCount and onAPIErrorCallback,
     * so only one count request is outstanding at a time.
     */
    private var loading: Boolean = false

    companion object {
        /**
         * These are item ids, not positions; positions shift depending on whether Messages is
         * shown, so selection switches on these ids.
         */
        const val MENU_ITEM_CHECKIN_CODE: Int = 1
        const val MENU_ITEM_REFERRAL_CODE: Int = 2
        const val MENU_ITEM_SHARE: Int = 3
        const val MENU_ITEM_HELP: Int = 4
        const val MENU_ITEM_PROFILE: Int = 5
        const val MENU_ITEM_MESSAGES: Int = 6
        const val MENU_ITEM_FAVORITE: Int = 7
    }

    // Incoming data from GarteFen API.
    private var messages: RSMessageCount? = null
    /**
     * Created on the first fetch and reused afterwards; its null state also decides whether the
     * spinner is shown.
     */
    private var _chatCallback: RSResponseChat? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val views = inflater.inflate(R.layout.rs_fragment_menu, container, false)
        // Container for the menu item buttons
        wrapperMenu = views?.findViewById<LinearLayout>(R.id.wrapper_menu)

        // Loading bar for when API calls are made
        _progressBar = views?.findViewById<ProgressBar>(R.id.inital_load_menu)
        try {
            // Any exception while tinting is ignored, so view creation continues with the untinted
            // drawable.
            _progressBar!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), android.graphics.PorterDuff.Mode.SRC_ATOP)
        } catch (ex: Exception) {
        }


        // Stays hidden until isCurrentView starts the first fetch.
        _progressBar!!.visibility = View.GONE

        // Besides feeding refreshMenu, a non-null _inflater tells isCurrentView that the views
        // exist.
        _inflater = inflater

        val logoutImage = views.findViewById<ImageView>(R.id.logout_image)
        logoutImage.setBackgroundColor(Color.TRANSPARENT)
        // toInt is needed because this hex literal exceeds Int.MAX_VALUE and is typed as Long in
        // Kotlin.
        val logoutImageColorFilter = 0xFFC0C0C0.toInt()
        logoutImage.setColorFilter(logoutImageColorFilter, PorterDuff.Mode.SRC_ATOP)

        val logoutText = views.findViewById<TextView>(R.id.logout_text)
        val logoutTextColor = 0xFFC0C0C0.toInt()
        logoutText.setTextColor(logoutTextColor)
        logoutText.setText("Sign Out")

        val logoutContainer = views.findViewById<FrameLayout>(R.id.logout_container)
        // Sign-out is only announced through a local "logout" broadcast; whatever registered for
        // that action performs it.
        logoutContainer.setOnClickListener {
            val intent = Intent("logout");
            LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(intent)
        }

        return views
    }

    override fun isCurrentView() {
        // Skips calls made before onCreateView and calls made while a request is still pending.
        if (this._inflater != null && !this.loading) {
            loading = true
            if (_chatCallback == null) {
                // The spinner appears only on the very first fetch; later refreshes leave the
                // existing menu visible until it is rebuilt.
                _progressBar!!.visibility = View.VISIBLE
                _chatCallback = RSResponseChat(this)
            }
            GarteFenAPI.getInstance().getUserMessagesCount(_chatCallback);
        }
    }

    /**
     * Rebuilds the menu after the message count has been fetched.
     */
    private fun refreshMenu() {
        // Clearing first keeps repeated count results from stacking duplicate items.
        wrapperMenu!!.removeAllViews()

        menuObjects = ArrayList<MenuObject>()

        // Display Messages only if Messages Count > 0
        if (this.messages!!.messages > 0) {
            val messagesItem = MenuObject("Messages", R.drawable.message, MENU_ITEM_MESSAGES)
            messagesItem.setBadgeValue(this.messages!!.messagesUnread)

            menuObjects!!.add(messagesItem)
        }

        menuObjects!!.add(MenuObject("Favorites", R.drawable.filled_like, MENU_ITEM_FAVORITE))
        menuObjects!!.add(MenuObject("Profile & Settings", R.drawable.camera, MENU_ITEM_PROFILE))
        menuObjects!!.add(MenuObject("Help & Feedback", R.drawable.help, MENU_ITEM_HELP))
        menuObjects!!.add(MenuObject("Have a referral code?", R.drawable.invite, MENU_ITEM_REFERRAL_CODE))

        menuObjects!!.add(MenuObject("Scan Check-In Code", R.drawable.checkin, MENU_ITEM_CHECKIN_CODE))
        menuObjects!!.add(MenuObject("Share with Friends", R.drawable.forward, MENU_ITEM_SHARE))

        val count = menuObjects!!.size
        for (i in 0 until count) {
            val item = menuObjects!!.get(i)
            // Passing i lets the click listeners recover this item's index in menuObjects from the
            // view's tag.
            val wrap = Utils.getImageWrapper(_inflater, item, clickItem, longClickItem, i)
            wrapperMenu!!.addView(wrap)
        }

        _progressBar!!.visibility = View.GONE
    }

    /**
     * Opens the screen for the selected menu item.
     * @param buttonId the position of the clicked item in the menu.
     */
    private fun processMenuSelection(buttonId: Int) {
        // buttonId is a list position, so it is only valid against the menuObjects built by the
        // latest refreshMenu.
        val menuItem = menuObjects!!.get(buttonId)

        when (menuItem.getMenuItemId()) {
            MENU_ITEM_MESSAGES -> showMessages()
            MENU_ITEM_CHECKIN_CODE -> scanCode()
            MENU_ITEM_REFERRAL_CODE -> redeemCode()
            MENU_ITEM_HELP -> showHelp()
            MENU_ITEM_PROFILE -> showSettings()
            MENU_ITEM_SHARE -> showShare()
            MENU_ITEM_FAVORITE -> showFavorites()
        }
    }

    private fun showMessages() {
        startActivity(Intent(RSApplication.getInstance(), RSMessagesActivity::class.java))
    }

    private fun showFavorites() {
        startActivity(Intent(RSApplication.getInstance(), RSFavoritesActivity::class.java))
    }

    private fun scanCode() {
        startActivity(Intent(RSApplication.getInstance(), RSQuickCheckinActivity::class.java))
    }

    private fun redeemCode() {
        startActivity(Intent(RSApplication.getInstance(), RSReferralCodeActivity::class.java))
    }

    private fun showHelp() {
        startActivity(Intent(RSApplication.getInstance(), RSHelpActivity::class.java))
    }

    private fun showShare() {
        startActivity(Intent(RSApplication.getInstance(), RSShareToEarnActivity::class.java))
    }

    private fun showSettings() {
        startActivity(Intent(RSApplication.getInstance(), RSSettingsActivity::class.java))
    }

    private val clickItem = View.OnClickListener { v ->
        val buttonId = v.tag as Int
        processMenuSelection(buttonId)
    }

    /**
     * A long press does the same as a tap, and returning true marks the event as consumed.
     */
    private val longClickItem = View.OnLongClickListener { v ->
        val buttonId = v.tag as Int
        processMenuSelection(buttonId)
        true
    }

    /**
     * The chat list callback is not used by this menu.
     */
    override fun onUserChatList(chats: ArrayList<RSChat>) {
    }

    override fun onUserChatExpanded(chatExpanded: RSChatExpanded) {
    }

    override fun onMessagesCount(messageCount: RSMessageCount) {
        this.messages = messageCount
        loading = false
        refreshMenu()
    }

    /**
     * On failure the previous menu stays as it was, and clearing loading lets the next
     * isCurrentView retry.
     */
    override fun onAPIErrorCallback(error: String) {
        loading = false
        _progressBar!!.visibility = View.GONE
    }
}
