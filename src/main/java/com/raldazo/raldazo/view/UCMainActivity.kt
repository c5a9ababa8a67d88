/*
 * Runs the main screen: a bottom navigation bar and a ViewPager kept in step, plus voice search
 * built on the platform SpeechRecognizer. onCreate reads any store passed in the launch intent and
 * asks the application for its style. Only when that style reaches onApplicationStyleReady does
 * createView register the local broadcast receiver, build the tabs and pages, and run any pending
 * shortcut action. Selecting tab 0 goes through the microphone permission check to startSearch.
 * Leaving that tab, pausing, a recognizer error or a result all lead to stopSearch. startSearch
 * mutes the music stream and stopSearch restores the level kept in systemMusicVolume, so the two
 * must stay paired.
 */
package com.raldazo.raldazo.view

import android.Manifest
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.PorterDuff
import android.graphics.drawable.Icon
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.gartefen.adapters.RSMainFragmentAdapter
import com.gartefen.api.model.RSStore
import com.gartefen.events.RSApplicationStyleEvent
import com.gartefen.events.RSApplicationStyleEventI
import com.gartefen.fragments.RSDefaultFragment
import com.gartefen.fragments.RSSearchFragment
import com.gartefen.util.navigation.AHBottomNavigation
import com.gartefen.view.RSApplication
import com.gartefen.view.RSFavoritesActivity
import com.gartefen.view.RSFragmentActivity
import com.gartefen.view.RSStoreExpandedActivity
import com.raldazo.raldazo.R

import java.util.Locale

/**
 * Receives the style callback through RSApplicationStyleEventI and the recognizer's callbacks
 * through RecognitionListener, so both the screen build and voice search report back to this
 * instance.
 */
public class UCMainActivity : RSFragmentActivity(), RSApplicationStyleEventI, RecognitionListener {
    private var speech: SpeechRecognizer? = null
    private var recognizerIntent: Intent? = null
    /**
     * Keeps startSearch from calling startListening again while a recognizer is already listening;
     * only stopSearch sets it back to false.
     */
    private var isListening: Boolean? = false
    private var mainWindow: Window? = null
    /**
     * True while a microphone check or permission request is under way.
     * isSpeechRecognitionActivityPresented returns at once while it is set, and
     * onRequestPermissionsResult clears it.
     */
    private var pendingRequest: Boolean = false
    private var speechEnabled: Boolean? = null
    /**
     * Set only when tab 0 is selected and stays null until then. The safe calls skip it, but the
     * calls that use !! on it expect tab 0 to have been shown first.
     */
    private var searchFragment: RSSearchFragment? = null


    private var bottomNavigation: AHBottomNavigation? = null
    private var adapter: RSMainFragmentAdapter? = null
    private var viewPager: ViewPager? = null
    /**
     * The last selected tab, which the tab listener compares against to detect a reselection.
     */
    private var currentPosition = 1
    /**
     * Becomes true only at the end of createView. processDeepLinks reads it to decide whether to
     * act on a shortcut or store link at once, or leave it for createView and initMenu.
     */
    private var viewHasBeenCreated:Boolean? = false
    /**
     * A shortcut value waiting to run. processAction consumes it and clears it.
     */
    private var action:String? = null
    internal var callback: RSApplicationStyleEvent? = null
    private var loadingContainer: FrameLayout? = null
    private var loadingContainerProgress: ProgressBar? = null
    /**
     * The music stream level to restore after voice search mutes it. It is read in createView and
     * only ever raised, never lowered, when leaving tab 0.
     */
    private var systemMusicVolume: Int = 0
    /**
     * A store taken from the launch intent. initMenu opens it once the tabs exist.
     */
    private var storeFromLink:RSStore? = null

    /**
     * Dispatches on the intent's action name, ignoring case. createView registers it for nine
     * actions and onDestroy unregisters it.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getAction()!!
            if (action.equals("update_rewards_count", ignoreCase = true)) {
                try {
                    val app = RSApplication.getInstance()
                    // A count of zero clears the badge by passing an empty string; otherwise the
                    // count becomes its text, so 3 shows "3" on the rewards tab. Any exception
                    // here, including a null navigation bar or adapter, is swallowed, so a count
                    // update cannot crash the screen.
                    if (app.getRewardsCount() == 0) {
                        bottomNavigation!!.setNotification("", adapter!!.getRewardsIndex())
                    } else {
                        val str = Integer.toString(app.getRewardsCount())
                        bottomNavigation!!.setNotification(str, adapter!!.getRewardsIndex())
                    }
                } catch (e: Exception) {
                    //eat
                }

            } else if (action.equals("sent_suggestion", ignoreCase = true)) {
                showAlert("Suggestion sent - thanks!")
            } else if (action.equals("sent_feedback", ignoreCase = true)) {
                showAlert("Feedback sent - thanks!")
            } else if (action.equals("search_stop", ignoreCase = true)) {
                stopSearch()
            } else if (action.equals("search_start", ignoreCase = true)) {
                startSearch()
            } else if (action.equals("search_stop_keyboard", ignoreCase = true)) {
                // Stops voice listening and then switches the search fragment to typed input.
                // search_use_keyboard switches without stopping.
                stopSearch()
                if(searchFragment != null){
                    searchFragment!!.textSearch()
                }
            } else if (action.equals("search_use_keyboard", ignoreCase = true)) {
                if(searchFragment != null){
                    searchFragment!!.textSearch()
                }
            } else if (action.equals("update_messages_count", ignoreCase = true)) {
                val app = RSApplication.getInstance()
                // The unread count shows only when there are messages and at least one is unread,
                // and the early return stops the clear below from overwriting it. For example, 5
                // messages with 2 unread shows "2", while 5 messages with 0 unread clears the
                // badge.
                if(app.getMessagesCount() > 0){
                    if(app.getMessagesUnreadCount() > 0){
                        val str = Integer.toString(app.getMessagesUnreadCount())
                        bottomNavigation!!.setNotification(str, adapter!!.getMoreIndex())
                        return
                    }
                }
                bottomNavigation!!.setNotification("", adapter!!.getMoreIndex())
            } else if (action.equals("logout", ignoreCase = true)) {
                logout()
            }
        }
    }

    /**
     * Ends the session through the application, starts whatever login activity class it reports,
     * and finishes this activity so Back cannot return here.
     */
    fun logout() {
        val app = RSApplication.getInstance()
        app.logout()
        val intent = Intent(this, RSApplication.getInstance().getLoginClass())
        startActivity(intent)
        finish()
    }

    fun showAlert(message: String) {
        val app = RSApplication.getInstance()
        app.toastSuccess(this, message)
    }

    /**
     * Back sends the user to the home screen instead of finishing, so this activity stays alive in
     * its task.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.uc_activity_main)

        val toolbar = findViewById(R.id.main_toolbar) as Toolbar
        toolbar.setBackgroundColor(UCApplication.getHeaderColorStd())
        ViewCompat.setElevation(toolbar, 0f)

        // Only storeId is checked before a store is built; storeName and storeImage may be null.
        // The store is opened later by initMenu, not here.
        var storeId = this.intent.getStringExtra("storeId")
        this.storeFromLink = null
        if(storeId != null){
            this.storeFromLink = RSStore()
            storeFromLink!!.storeId = storeId
            storeFromLink!!.storeName = this.intent.getStringExtra("storeName")
            storeFromLink!!.storeThumbImageURL = this.intent.getStringExtra("storeImage")

        }

        mainWindow = this.getWindow()
        loadingContainer = findViewById(R.id.main_loading_container)
        loadingContainerProgress = findViewById(R.id.main_loading_bar)

        // Tints the indeterminate spinner of the loading overlay grey.
        loadingContainerProgress!!.indeterminateDrawable.setColorFilter(0xFFC0C0C0.toInt(), PorterDuff.Mode.SRC_ATOP)

        // The screen is built only when this callback reaches onApplicationStyleReady. Until then
        // bottomNavigation, viewPager and adapter are null, and anything that uses them with !!
        // would throw.
        callback = RSApplicationStyleEvent(this)
        val app = RSApplication.getInstance()
        app.getApplicationStyle(callback)
        app.setToastActivity(this)
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        createShortcuts()
    }

    /**
     * On API 25 and up, publishes two dynamic launcher shortcuts, each reopening this activity
     * with a SHORTCUT_INTENT extra that processDeepLinks reads. Nothing is published while rate
     * limiting is active. setDynamicShortcuts replaces the earlier set, so repeated calls do not
     * pile up shortcuts.
     */
    @TargetApi(25)
    private fun createShortcuts(){

        if(android.os.Build.VERSION.SDK_INT >= 25){
            val sm = getSystemService(ShortcutManager::class.java)
            if(!sm!!.isRateLimitingActive){

                val favIntent = Intent(RSApplication.getInstance().getContext(), UCMainActivity::class.java)
                favIntent.putExtra(SHORTCUT_INTENT, SHORTCUT_INTENT_FAVORITE)
                favIntent.setAction(Intent.ACTION_MAIN)

                val searchIntent = Intent(RSApplication.getInstance().getContext(), UCMainActivity::class.java)
                searchIntent.putExtra(SHORTCUT_INTENT, SHORTCUT_INTENT_SEARCH)
                searchIntent.setAction(Intent.ACTION_MAIN)

                val shortcutFavorite:ShortcutInfo = ShortcutInfo.Builder(this, SHORTCUT_INTENT_FAVORITE)
                        .setShortLabel("Favorites")
                        .setLongLabel("View Favorites")
                        .setDisabledMessage("Login to use")
                        .setIcon(Icon.createWithResource(this, R.drawable.shortcut_favorite))
                        .setIntent(favIntent)
                        .build()

                val shortcutSearch:ShortcutInfo = ShortcutInfo.Builder(this, SHORTCUT_INTENT_SEARCH)
                        .setShortLabel("Search")
                        .setLongLabel("Quick Search")
                        .setDisabledMessage("Login to use")
                        .setIcon(Icon.createWithResource(this, R.drawable.shortcut_search))
                        .setIntent(searchIntent)
                        .build()


                sm.setDynamicShortcuts(listOf(shortcutFavorite, shortcutSearch))
            }
        }
    }

    /**
     * Acts only when the superclass reports it did not handle the intent, and always returns
     * false. A shortcut value is stored in action and run at once if the view exists; otherwise
     * createView runs it through processAction.
     */
    override fun processDeepLinks(intent: Intent):Boolean? {
        if(super.processDeepLinks(intent) == false){
            if(intent.hasExtra(SHORTCUT_INTENT)){
                action = intent.getStringExtra(SHORTCUT_INTENT)
                if (viewHasBeenCreated!!) {
                    processAction()
                }
            }

            // A store opened from a home icon is shown at once only after createView; an empty id
            // is ignored.
            var storeId = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_ID)
            // Before createView has run, the store is only kept as storeFromLink, which initMenu opens.
            if(storeId != null && !storeId.isEmpty() && viewHasBeenCreated!!){
                val store = RSStore()
                store.storeId = storeId
                store.storeName = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_NAME)
                store.storeThumbImageURL = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_IMAGE)

                val expIntent = Intent(this, RSStoreExpandedActivity::class.java)
                expIntent.putExtra("store", store)
                startActivity(expIntent)
            }
        }
        return false
    }

    /**
     * Builds the view, then fades the loading overlay from opaque to clear over 600 ms. When the
     * fade ends, the overlay and its spinner are set to GONE so they no longer cover the screen.
     */
    override fun onApplicationStyleReady(supportsLightNavigation: Boolean?) {
        this.createView()

        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 600 // Set custom duration.
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                loadingContainer!!.visibility = View.GONE
                loadingContainerProgress!!.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        loadingContainer!!.startAnimation(animation)
    }

    /**
     * On a style error only a message is shown. createView never runs, so the tabs stay unbuilt
     * and the receiver stays unregistered.
     */
    override fun onApplicationStyleError(error: String) {
        val application = RSApplication.getInstance()
        application.showError("Cannot connect - please check your wireless connection.", this)
    }

    private fun createView() {
        // The same receiver is registered once per action, and the single unregisterReceiver in
        // onDestroy removes all nine registrations.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("update_rewards_count"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("update_messages_count"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("sent_feedback"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("sent_suggestion"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("logout"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("search_stop"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("search_stop_keyboard"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("search_start"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver,
                IntentFilter("search_use_keyboard"))

        // The music level is read before any search mutes it, giving stopSearch and tab changes a
        // level to restore.
        val mAudioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        this.systemMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        Log.i("Search", "System Music Volume: " + this.systemMusicVolume)

        viewPager = findViewById(R.id.main_viewpager)

        bottomNavigation = findViewById(R.id.bottom_navigation)

        bottomNavigation!!.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.menu_background))
        bottomNavigation!!.setAccentColor(ContextCompat.getColor(this, R.color.purple))
        bottomNavigation!!.setInactiveColor(ContextCompat.getColor(this, R.color.menu_inactive))
        bottomNavigation!!.setNotificationBackgroundColor(ContextCompat.getColor(this, R.color.menu_notification))
        bottomNavigation!!.setBehaviorTranslationEnabled(false)
        bottomNavigation!!.setForceTint(false)
        bottomNavigation!!.setForceTitlesDisplay(true)
        bottomNavigation!!.isColored = false
        bottomNavigation!!.setTitleTextSize(40f, 32f)

        bottomNavigation!!.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {

                // True only when the tab already current is tapped again, which scrolls its
                // fragment to the top. For example, with currentPosition 2, tapping tab 2 with
                // wasSelected true calls scrollToTop.
                val reselected = (currentPosition == position && wasSelected)

                currentPosition = position

                viewPager!!.setCurrentItem(position)

                val currentFocus = mainWindow!!.getCurrentFocus()
                // Every page must be an RSDefaultFragment and page 0 an RSSearchFragment, or these
                // casts throw ClassCastException.
                val defaultFragment = adapter!!.getItem(position) as RSDefaultFragment
                defaultFragment.isCurrentView()

                if(reselected) {
                    defaultFragment.scrollToTop()
                }

                Log.i("Current", "Current View: " + defaultFragment)

                // Tab 0 starts the permission check that leads to voice search. Any other tab
                // stops voice search, hides the keyboard and restores the music level.
                if (position == 0) {
                    searchFragment = defaultFragment as RSSearchFragment
                    isSpeechRecognitionActivityPresented()
                }else{

                    stopSearch()
                    // Errors thrown while hiding the keyboard are swallowed; exceptions are not
                    // caught here.
                    if (currentFocus != null) {
                        try {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0)
                        } catch (e: Error) {
                            //eat it
                        }

                    }

                    // If the user raised the volume above the saved level, the higher level
                    // becomes the new saved level. For example, saved 5 and current 8 saves and
                    // sets 8, while saved 5 and current 0 after a search mute sets 5 again.
                    var volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    if(volume > systemMusicVolume){
                        systemMusicVolume = volume
                    }
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemMusicVolume, 0)
                }
                return true
            }

        })// Set listener for tab selected events.

        // Clears any existing listeners first, so only this one keeps the navigation bar following
        // pager swipes.
        viewPager!!.clearOnPageChangeListeners()
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                bottomNavigation!!.setCurrentItem(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Must run after bottomNavigation and viewPager are found, since initMenu uses both.
        this.initMenu()

        val application = RSApplication.getInstance()
        // The rewards count is refreshed only when the current affiliate has rewards enabled; the
        // messages count is refreshed every time.
        val enabled = application.getCurrentAffiliate().rewardsEnabled
        if (enabled) {
            application.updateRewardsCount()
        }
        application.updateMessagesCount()

        // A shortcut that arrived before the view existed runs here. The flag is set afterwards,
        // so later shortcuts run straight from processDeepLinks.
        processAction()
        viewHasBeenCreated = true
    }

    /**
     * Clears action whether or not it matched, so each shortcut runs once and unknown values are
     * dropped.
     */
    private fun processAction(){
        if(this.action != null){
            if(this.action!!.equals(SHORTCUT_INTENT_FAVORITE, ignoreCase = true)){
                // The 200 ms delay lets the navigation and pager settle first. Favorites opens
                // RSFavoritesActivity and search selects tab 0.
                Handler().postDelayed({
                    startActivity(Intent(this, RSFavoritesActivity::class.java))

                }, 200)
            }else if(this.action!!.equals(SHORTCUT_INTENT_SEARCH, ignoreCase = true)){
                Handler().postDelayed({
                    // Selects tab 0 and calls startSearch directly rather than going through the
                    // permission check.
                    bottomNavigation!!.setCurrentItem(0)
                    startSearch()
                }, 200)
            }
            this.action = null
        }
    }

    /**
     * One adapter supplies both the navigation items and the pages, so tab indices and page
     * indices line up. offscreenPageLimit 3 keeps up to three pages on each side alive.
     */
    private fun initMenu() {
        adapter = RSMainFragmentAdapter(supportFragmentManager)
        bottomNavigation!!.addItems(adapter!!.getBottomNavigationItems())

        viewPager!!.adapter = adapter
        viewPager!!.offscreenPageLimit = 3
        bottomNavigation!!.restoreBottomNavigation(true)

        // With a linked store, the rewards tab is selected and the store's detail screen opens
        // over it; otherwise the primary tab is shown.
        if(this.storeFromLink != null){

            viewPager!!.setCurrentItem(adapter!!.getRewardsIndex())
            bottomNavigation!!.setCurrentItem(adapter!!.getRewardsIndex())

            val expIntent = Intent(this, RSStoreExpandedActivity::class.java)
            expIntent.putExtra("store", this.storeFromLink)
            startActivity(expIntent)
        }else{
            viewPager!!.setCurrentItem(adapter!!.getPrimaryIndex())
            bottomNavigation!!.setCurrentItem(adapter!!.getPrimaryIndex())
        }
    }

    companion object {

        /**
         * The request code that onRequestPermissionsResult matches to handle the microphone
         * answer.
         */
        const val MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 100
        /**
         * SHORTCUT_INTENT is the extra key, and the two values after it choose the favorites or
         * search shortcut. processAction compares them ignoring case.
         */
        const val SHORTCUT_INTENT = "intent_shortcut"
        const val SHORTCUT_INTENT_FAVORITE = "intent_favorite"
        const val SHORTCUT_INTENT_SEARCH = "intent_search"
    }

    /**
     * Decides how search begins on tab 0. If recognition is unavailable, it falls back to text
     * search. If the microphone is not permitted, it requests permission and leaves the outcome to
     * onRequestPermissionsResult. If permission is already granted, it starts listening at once.
     */
    private fun isSpeechRecognitionActivityPresented() {
        if (this.pendingRequest) {
            return
        }
        // speechEnabled is reset on every check and set true only when a permission request is
        // granted.
        this.speechEnabled = false

        this.pendingRequest = true
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.RECORD_AUDIO),
                            MY_PERMISSIONS_REQUEST_RECORD_AUDIO)

                } else {
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.RECORD_AUDIO),
                            MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
                }

            } else {
                // With permission already held no callback will arrive, so pendingRequest is
                // cleared here right after starting the search.
                if(ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    this.startSearch()
                    this.pendingRequest = false
                }else{
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.RECORD_AUDIO),
                            MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
                }
            }
        }else{
            // Without a recognizer on the device the fragment is switched to typed search, and
            // pendingRequest is cleared so a later selection checks again.
            this.speechEnabled = false
            searchFragment?.disableSpeech()
            searchFragment!!.textSearch()
            this.pendingRequest = false
        }
    }

    /**
     * pendingRequest is cleared before the request code is checked, so any answer lets the next
     * tab-0 selection ask again.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        this.pendingRequest = false

        when (requestCode) {
            MY_PERMISSIONS_REQUEST_RECORD_AUDIO -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted: start voice search.
                    this.speechEnabled = true
                    this.startSearch()
                    searchFragment?.enableSpeech()
                } else {
                    // Permission denied: fall back to text search.
                    this.speechEnabled = false
                    searchFragment?.disableSpeech()
                    searchFragment!!.textSearch()

                }

            }
        }
    }


    /**
     * Mutes the music stream on every call, then creates the recognizer and its intent only when
     * none exists. That happens on the first call and after each stopSearch. It starts listening
     * unless already listening and then tells the fragment a search began.
     */
    public fun startSearch()
    {

        // Mute music playback while listening.
        val mAudioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)

        if (speech == null)
        {
            speech = SpeechRecognizer.createSpeechRecognizer(this)
            speech!!.setRecognitionListener(this)
            // The recognizer is asked for English, the free-form model and up to three candidates,
            // with the silence and minimum length extras each set to 1000 ms.
            recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.ENGLISH)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    "free_form")
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    this.javaClass.getPackage().getName())

            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
            recognizerIntent!!.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS",
                    1000)
            recognizerIntent!!.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS",
                    1000)
            recognizerIntent!!.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS",
                    1000)
        }


        // Since isListening is a nullable Boolean, only an explicit false starts listening.
        if (isListening == false)
        {
            isListening = true
            speech!!.startListening(recognizerIntent)
            Log.i("Search", "Start Listening")
        }

        searchFragment?.startSearch()
    }

    override fun onResume() {
        super.onResume()
        Log.i("Search", "Resume")
    }

    /**
     * Removes every registration that createView made for the receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
    }

    /**
     * Pausing ends any voice session, which releases the recognizer and restores the music level.
     */
    override fun onPause() {
        super.onPause()
        Log.i("Search", "Pause")
        this.stopSearch()
    }

    override fun onBeginningOfSpeech() {
        searchFragment?.onBeginningOfSpeech()
    }

    override fun onEndOfSpeech() {
        Log.i("Search", "End of Speech")
    }

    override fun onBufferReceived(buffer: ByteArray) {

    }

    /**
     * Every recognizer error ends the session the same way a result does, and the error code is
     * not examined.
     */
    override fun onError(errorCode: Int) {
        stopSearch()
    }

    override fun onEvent(eventType: Int, params: Bundle) {

    }

    override fun onPartialResults(results: Bundle) {

    }

    override fun onReadyForSpeech(params: Bundle) {
        searchFragment?.onReadyForSpeech()
        Log.i("Search", "Ready")
    }

    /**
     * The recognizer returns up to three candidate strings, which go to the search fragment.
     * stopSearch then destroys the recognizer, so the next search builds a new one.
     */
    override fun onResults(results: Bundle) {
        Log.i("Search", "Results")
        val matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        searchFragment!!.setSearchMatch(matches)
        stopSearch()
    }

    override fun onRmsChanged(rmsdB: Float) {
    }

    /**
     * The recognizer is destroyed and nulled, not just stopped, so the next startSearch builds a
     * fresh one and its intent. isListening is reset and the music volume restored only here, and
     * only when a recognizer existed, since startSearch muted the music before making one.
     */
    private fun stopSearch()
    {
        if (speech != null)
        {
            speech!!.stopListening()
            speech!!.cancel()
            speech!!.destroy()
            speech = null
            isListening = false

            val mAudioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, systemMusicVolume, 0)
        }

        // The fragment is told the search stopped even when no recognizer existed.
        searchFragment?.stopSearch()


    }
}
