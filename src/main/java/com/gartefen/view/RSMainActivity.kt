/*
 * Hosts the main screen: a view pager of fragments kept in step with a bottom navigation bar, plus
 * voice search driven by the platform speech recognizer. onCreate keeps any store passed in the
 * launch extras, shows a loading overlay and asks the application for its style; only once the
 * style is ready does createView register the broadcast receiver, wire the tabs to the pager,
 * build the menu, request badge counts and run any pending shortcut action. startSearch and
 * stopSearch share the recognizer, the listening flag and the saved music volume: the first mutes
 * music and starts listening, the second destroys the recognizer and restores the volume.
 * Selecting tab 0 begins the microphone permission flow, and leaving it stops the search.
 */
package com.gartefen.view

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
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.gartefen.R
import com.gartefen.adapters.RSMainFragmentAdapter
import com.gartefen.api.model.RSStore
import com.gartefen.events.RSApplicationStyleEvent
import com.gartefen.events.RSApplicationStyleEventI
import com.gartefen.fragments.RSDefaultFragment
import com.gartefen.fragments.RSSearchFragment
import com.gartefen.util.navigation.AHBottomNavigation
import java.util.Locale

class RSMainActivity : RSFragmentActivity(), RSApplicationStyleEventI, RecognitionListener {

    private var bottomNavigation: AHBottomNavigation? = null
    private var adapter: RSMainFragmentAdapter? = null
    private var mainWindow: Window? = null
    private var loadingContainer: FrameLayout? = null
    private var loadingContainerProgress: ProgressBar? = null
    /**
     * Last selected tab, starting at 1; onTabSelected compares it with the new position to tell a
     * reselect from a switch.
     */
    private var currentPosition = 1
    private var viewPager: ViewPager? = null
    internal var callback: RSApplicationStyleEvent? = null
    /**
     * Becomes true only at the end of createView; processDeepLinks reads it to decide whether a
     * shortcut or home-icon store acts now or waits for createView.
     */
    private var viewHasBeenCreated: Boolean? = false

    private var speech: SpeechRecognizer? = null
    private var recognizerIntent: Intent? = null
    /**
     * Outcome of the last microphone check: true only after onRequestPermissionsResult reports a
     * grant, false in every other path.
     */
    private var speechEnabled: Boolean? = null
    /**
     * Set while a permission request is outstanding so isSpeechRecognitionActivityPresented does
     * not issue a second one; cleared in onRequestPermissionsResult, or at once when no request
     * was needed.
     */
    private var pendingRequest = false

    /**
     * Store from the launch extras; initMenu opens it once the menu exists.
     */
    private var storeFromLink: RSStore? = null
    /**
     * Set only when tab 0 is selected, so it stays null until the search tab has been shown; hence
     * the null checks before each use.
     */
    private var searchFragment: RSSearchFragment? = null

    /**
     * Music volume to restore after startSearch mutes the stream to 0.
     */
    private var systemMusicVolume: Int = 0

    /**
     * Single receiver for all the local broadcasts registered in createView; it dispatches on the
     * action name, ignoring case, and is unregistered in onDestroy.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            if (action!!.equals("update_rewards_count", ignoreCase = true)) {

                // Any exception while updating the rewards badge is swallowed, so a failed update
                // just leaves the badge unchanged.
                try {
                    val app = RSApplication.getInstance()
                    // A count of 0 passes an empty string to clear the badge; a count of 3 shows
                    // "3" on the rewards tab.
                    if (app.getRewardsCount() == 0)
                        bottomNavigation!!.setNotification("", adapter!!.getRewardsIndex())
                    else
                        bottomNavigation!!.setNotification(Integer.toString(app.getRewardsCount()), adapter!!.getRewardsIndex())
                } catch (e: Exception) {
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
                // Stops the recognizer first and then switches the fragment to typed search,
                // whereas search_use_keyboard switches without stopping.
                stopSearch()
                if (searchFragment != null) {
                    searchFragment!!.textSearch()
                }
            } else if (action.equals("search_use_keyboard", ignoreCase = true)) {
                if (searchFragment != null) {
                    searchFragment!!.textSearch()
                }
            } else if (action.equals("update_messages_count", ignoreCase = true)) {
                val app = RSApplication.getInstance()
                // The badge on the more tab appears only when there are messages and some are
                // unread; 5 messages with 2 unread shows "2", otherwise it is cleared.
                if (app.getMessagesCount() > 0 && app.getMessagesUnreadCount() > 0) {
                    bottomNavigation!!.setNotification(Integer.toString(app.getMessagesUnreadCount()), adapter!!.getMoreIndex())
                } else
                    bottomNavigation!!.setNotification("", adapter!!.getMoreIndex())
            } else if (action.equals("logout", ignoreCase = true)) {
                this@RSMainActivity.logout()
            }
        }
    }

    /**
     * True from startListening in startSearch until stopSearch; stops startSearch from calling
     * startListening twice on the same recognizer.
     */
    private var isListening: Boolean? = false

    /**
     * Shortcut action read from the launch intent, held until processAction consumes it and resets
     * it to null.
     */
    private var action: String? = null

    /**
     * Builds the real UI first, then fades the loading overlay from alpha 1 to 0 over 600 ms; the
     * overlay and its progress bar are set to GONE only when the animation ends, so they stop
     * covering the screen.
     */
    override fun onApplicationStyleReady(supportsLightNavigation: Boolean?) {
        createView()
        val fadeAnimation = AlphaAnimation(1.0f, 0.0f)
        fadeAnimation.setDuration(600L)
        fadeAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                loadingContainer!!.setVisibility(View.GONE)
                loadingContainerProgress!!.setVisibility(View.GONE)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
        loadingContainer!!.startAnimation(fadeAnimation)
    }

    /**
     * createView is not run on this path, so the loading overlay stays up behind the error.
     */
    override fun onApplicationStyleError(error: String) {
        RSApplication.getInstance().showError("Cannot connect - please check your wireless connection.", this)
    }

    /**
     * Clears the session through the application, opens whatever login activity class it reports,
     * and finishes this activity so back does not return to it.
     */
    fun logout() {
        RSApplication.getInstance().logout()
        val loginClass = RSApplication.getInstance().loginClass
        startActivity(Intent(this, loginClass))
        this.finish()
    }

    fun showAlert(message: String) {
        RSApplication.getInstance().toastSuccess(this, message)
    }

    /**
     * Sends the user to the home screen instead of calling super, so this activity is never
     * finished by back and stays in its task.
     */
    override fun onBackPressed() {
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_HOME)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    override protected fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.rs_activity_main)

        // load store in case link opens app
        val storeId = intent.getStringExtra("storeId")
        // Reset first so a launch without storeId leaves no store to open.
        storeFromLink = null
        if (storeId != null) {
            storeFromLink = RSStore()
            storeFromLink!!.storeId = storeId
            storeFromLink!!.storeName = intent.getStringExtra("storeName")
            storeFromLink!!.storeThumbImageURL = intent.getStringExtra("storeImage")
        }

        mainWindow = getWindow()
        loadingContainer = findViewById(R.id.main_loading_container)
        loadingContainerProgress = findViewById(R.id.main_loading_bar)
        // Tints the indeterminate spinner grey.
        loadingContainerProgress!!.getIndeterminateDrawable().setColorFilter(0xFFC0C0C0.toInt(), PorterDuff.Mode.SRC_ATOP)
        callback = RSApplicationStyleEvent(this)

        // The UI is built only in onApplicationStyleReady, reached through this callback object
        // created with this activity.
        RSApplication.getInstance().getApplicationStyle(callback)
        RSApplication.getInstance().setToastActivity(this)

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Runs on every create; setDynamicShortcuts replaces the current dynamic set, so repeats
        // do not add duplicates.
        createShortcuts()
    }

    /**
     * Publishes two dynamic launcher shortcuts on API 25 and up, skipped while rate limiting is
     * active. Each relaunches this activity with SHORTCUT_INTENT set to the value that
     * processDeepLinks and processAction later match.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun createShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // add favorites shortcut
            val shortcutManager = this.getSystemService(ShortcutManager::class.java)

            if (!shortcutManager!!.isRateLimitingActive()) {

                val favIntent = Intent(RSApplication.getInstance().getContext(), RSMainActivity::class.java)
                favIntent.putExtra(SHORTCUT_INTENT, SHORTCUT_INTENT_FAVORITE)
                // ShortcutInfo requires its intent to carry an action, so ACTION_MAIN is set on
                // both intents.
                favIntent.action = Intent.ACTION_MAIN
                val searchIntent = Intent(RSApplication.getInstance().getContext(), RSMainActivity::class.java)
                searchIntent.putExtra(SHORTCUT_INTENT, SHORTCUT_INTENT_SEARCH)
                searchIntent.action = Intent.ACTION_MAIN

                shortcutManager.setDynamicShortcuts(listOf(
                        ShortcutInfo.Builder(this, SHORTCUT_INTENT_FAVORITE)
                                .setShortLabel("Favorites")
                                .setLongLabel("View Favorites")
                                .setDisabledMessage("Login to use")
                                .setIcon(Icon.createWithResource(this, R.drawable.shortcut_favorite))
                                .setIntent(favIntent)
                                .build(),
                        ShortcutInfo.Builder(this, SHORTCUT_INTENT_SEARCH)
                                .setShortLabel("Search")
                                .setLongLabel("Quick Search")
                                .setDisabledMessage("Login to use")
                                .setIcon(Icon.createWithResource(this, R.drawable.shortcut_search))
                                .setIntent(searchIntent)
                                .build()
                ))
            }
        }
    }

    /**
     * Handles launch extras only when the superclass reports it did not; every path returns false.
     */
    public override fun processDeepLinks(intent: Intent): Boolean? {

        if (super.processDeepLinks(intent) == false) {
            // process shortcut links
            if (intent.hasExtra(SHORTCUT_INTENT)) {
                action = intent.getStringExtra(SHORTCUT_INTENT)

                // Runs the shortcut at once if the UI exists; otherwise the action stays stored
                // and createView runs it through processAction.
                if (viewHasBeenCreated!!) {
                    // exec right away
                    processAction()
                }
            }

            val storeData = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_ID)

            // A non-empty home-icon store id opens that store's expanded screen directly; before
            // createView runs it is only kept as storeFromLink, which initMenu opens.
            if (storeData != null && storeData.length != 0 && viewHasBeenCreated!!) {
                val store = RSStore()
                store.storeId = storeData
                store.storeName = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_NAME)
                store.storeThumbImageURL = intent.getStringExtra(RSStoreExpandedActivity.STORE_HOME_ICON_IMAGE)

                val expandIntent = Intent(this, RSStoreExpandedActivity::class.java)
                expandIntent.putExtra("store", store)
                startActivity(expandIntent)
            }
        }
        return false
    }

    /**
     * Registers the one receiver once per action name; doing it here rather than in onCreate means
     * broadcasts arrive only after the tabs are about to be set up.
     */
    private fun createView() {

        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("update_rewards_count"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("update_messages_count"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("sent_feedback"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("sent_suggestion"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("logout"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("search_stop"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("search_stop_keyboard"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("search_start"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(
                mMessageReceiver, IntentFilter("search_use_keyboard"))

        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Saved before any muting so stopSearch and tab changes can restore it.
        systemMusicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        Log.i("Search", "System Music Volume: " + systemMusicVolume)

        viewPager = findViewById(R.id.main_viewpager)
        bottomNavigation = findViewById(R.id.bottom_navigation)

        bottomNavigation!!.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.menu_background))
        bottomNavigation!!.setAccentColor(RSApplication.getPrimaryColorStd())
        bottomNavigation!!.setInactiveColor(ContextCompat.getColor(this, R.color.menu_inactive))
        bottomNavigation!!.setNotificationBackgroundColor(ContextCompat.getColor(this, R.color.menu_notification))
        // Tabs stay fixed on screen, always show titles and use the accent colour only for the
        // active tab.
        bottomNavigation!!.setBehaviorTranslationEnabled(false)
        bottomNavigation!!.setForceTint(false)
        bottomNavigation!!.setForceTitlesDisplay(true)
        bottomNavigation!!.setColored(false)
        bottomNavigation!!.setTitleTextSize(40f, 32f)

        bottomNavigation!!.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {

            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {

                var wasSelected = wasSelected
                // A reselect counts only if the library reports one and the stored position
                // matches; tapping tab 2 while on tab 2 scrolls that page to the top. The position
                // is stored after the comparison.
                wasSelected = currentPosition == position && wasSelected
                currentPosition = position
                viewPager!!.setCurrentItem(position)

                val focusView = mainWindow!!.getCurrentFocus()

                var currentView: RSDefaultFragment? = null
                // Each adapter page is cast to RSDefaultFragment, and page 0 is cast again to
                // RSSearchFragment below.
                currentView = adapter!!.getItem(position) as RSDefaultFragment
                currentView.isCurrentView()
                if (wasSelected) {
                    currentView.scrollToTop()
                }
                Log.i("Current", "Current View: " + currentView)

                if (position == 0) {
                    searchFragment = currentView as RSSearchFragment
                    // Starts the permission flow, which may start listening straight away.
                    isSpeechRecognitionActivityPresented()
                } else {
                    // Leaving the search tab stops the recognizer, hides the keyboard and restores
                    // the music volume.
                    stopSearch()

                    if (focusView != null) {
                        try {
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(focusView.windowToken, 0)
                        } catch (e: Error) {

                        }

                    }

                    // volume
                    val incomingVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // Keeps the higher of the saved and current volume: saved 5 and current 8
                    // stores 8; current 0 after muting keeps 5, which is then restored.
                    if (incomingVolume > systemMusicVolume) {
                        systemMusicVolume = incomingVolume
                    }

                    //adjust the volume
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, systemMusicVolume, 0)
                }

                return true
            }
        })

        // Clears earlier listeners so the pager has only this one, which mirrors each page swipe
        // onto the bottom bar.
        viewPager!!.clearOnPageChangeListeners()
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageSelected(position: Int) {
                bottomNavigation!!.setCurrentItem(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }
        })

        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // initMenu needs the pager and bottom bar found above.
        initMenu()

        // get rewards count
        val app = RSApplication.getInstance()
        // The rewards count is requested only when the current affiliate has rewards enabled;
        // messages are always requested.
        val rewardsEnabled = app.getCurrentAffiliate().rewardsEnabled
        if (rewardsEnabled) {
            RSApplication.getInstance().updateRewardsCount()
        }
        RSApplication.getInstance().updateMessagesCount()

        // Runs a shortcut captured before the UI existed; the flag is set afterwards so later
        // intents act immediately.
        processAction()

        viewHasBeenCreated = true
    }

    /**
     * Each action is posted with a 200 ms delay rather than run inline. It is cleared afterwards,
     * so a shortcut fires at most once. Favorites opens RSFavoritesActivity; search selects tab 0
     * and starts listening.
     */
    private fun processAction() {
        if (action != null) {
            if (action.equals(SHORTCUT_INTENT_FAVORITE, ignoreCase = true)) {
                val handler = Handler()
                val r = object : Runnable {
                    override fun run() {
                        startActivity(Intent(this@RSMainActivity, RSFavoritesActivity::class.java))
                    }
                }
                handler.postDelayed(r, 200)
            } else if (action.equals(SHORTCUT_INTENT_SEARCH, ignoreCase = true)) {
                val handler = Handler()
                val r = object : Runnable {
                    override fun run() {
                        bottomNavigation!!.setCurrentItem(0)
                        startSearch()
                    }
                }
                handler.postDelayed(r, 200)
            }
            action = null
        }
    }

    private fun initMenu() {
        // Builds the adapter; its item list feeds the bottom bar and its pages feed the pager, so
        // tab indexes and page indexes match.
        adapter = RSMainFragmentAdapter(supportFragmentManager)

        bottomNavigation!!.addItems(adapter!!.getBottomNavigationItems())

        viewPager!!.setAdapter(adapter)
        // Keeps up to three pages on either side of the current one alive, so nearby fragments
        // keep their state.
        viewPager!!.setOffscreenPageLimit(3)

        bottomNavigation!!.restoreBottomNavigation(true)

        // A linked store opens the rewards tab and then the store's expanded screen on top;
        // otherwise the primary tab is shown.
        if (storeFromLink != null) {
            viewPager!!.setCurrentItem(adapter!!.getRewardsIndex())
            bottomNavigation!!.setCurrentItem(adapter!!.getRewardsIndex())

            val storeIntent = Intent(this@RSMainActivity, RSStoreExpandedActivity::class.java)
            storeIntent.putExtra("store", storeFromLink)
            startActivity(storeIntent)
        } else {
            viewPager!!.setCurrentItem(adapter!!.getPrimaryIndex())
            bottomNavigation!!.setCurrentItem(adapter!!.getPrimaryIndex())
        }

    }

    // speech recognition related stuff
    private fun isSpeechRecognitionActivityPresented() {
        // Returns at once while a request is outstanding. With recognition available it either
        // requests RECORD_AUDIO, whose answer arrives in onRequestPermissionsResult, or starts the
        // search if already granted; without recognition it disables speech in the fragment and
        // switches it to typed search.
        if (pendingRequest) return

        speechEnabled = false
        pendingRequest = true
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            val permission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO)

            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.RECORD_AUDIO)) {
                    // show UI part if you want here to show some rationale !!!
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.RECORD_AUDIO),
                            RSMainActivity.MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
                } else {
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.RECORD_AUDIO),
                            RSMainActivity.MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
                }
            } else if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startSearch()
                pendingRequest = false
            } else {
                ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.RECORD_AUDIO),
                        MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
            }
        } else {
            speechEnabled = false
            if (searchFragment != null) {
                searchFragment!!.disableSpeech()
            }
            searchFragment!!.textSearch()
            pendingRequest = false
        }

    }

    /**
     * Clears pendingRequest for any request code. On a grant it starts listening and enables
     * speech in the fragment; on denial or cancellation it disables speech and falls back to typed
     * search.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                         permissions: Array<String>, grantResults: IntArray) {
        pendingRequest = false
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_RECORD_AUDIO -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    speechEnabled = true
                    startSearch()
                    if (searchFragment != null) {
                        searchFragment!!.enableSpeech()
                    }
                } else {
                    speechEnabled = false
                    if (searchFragment != null) {
                        searchFragment!!.disableSpeech()
                    }
                    searchFragment?.textSearch()
                }
            }
        }
    }

    /**
     * Mutes the music stream, then creates the recognizer and its intent only if none exists, so
     * both are reused until stopSearch destroys them. The fragment is told to start on every call,
     * even when already listening.
     */
    fun startSearch() {
        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)

        if (speech == null) {
            speech = SpeechRecognizer.createSpeechRecognizer(this)
            speech!!.setRecognitionListener(this)
            recognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            // English free-form recognition, at most 3 hypotheses, with each speech timing extra
            // set to 1000 ms.
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                    Locale.ENGLISH)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            recognizerIntent!!.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    this.javaClass.getPackage().getName())
            recognizerIntent!!.putExtra(
                    RecognizerIntent.EXTRA_MAX_RESULTS, 3)
            recognizerIntent!!.putExtra(
                    RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1000)
            recognizerIntent!!.putExtra(
                    RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 1000)
            recognizerIntent!!.putExtra(
                    RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1000)
        }

        if (isListening == false) {
            isListening = true
            speech!!.startListening(recognizerIntent)

            Log.i("Search", "Start Listening")
        }

        if (searchFragment != null) {
            searchFragment!!.startSearch()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.i("Search", "Resume")
    }

    override fun onDestroy() {
        super.onDestroy()
        // One call removes all nine registrations of the shared receiver.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
    }

    override fun onPause() {
        super.onPause()
        Log.i("Search", "Pause")
        // Leaving the screen destroys the recognizer and restores the music volume.
        stopSearch()
    }

    override fun onBeginningOfSpeech() {
        if (searchFragment != null) {
            // Forwards the recognizer's progress to the search fragment so it can update its
            // display.
            searchFragment!!.onBeginningOfSpeech()
        }
    }

    override fun onBufferReceived(buffer: ByteArray) {

    }

    override fun onEndOfSpeech() {
        Log.i("Search", "End of Speech")
    }

    override fun onError(errorCode: Int) {
        // The recognizer has stopped (no match, timeout, ...): end the search as onResults does.
        stopSearch()
    }

    override fun onEvent(arg0: Int, arg1: Bundle) {

    }

    override fun onPartialResults(results: Bundle) {

    }

    override fun onReadyForSpeech(arg0: Bundle) {
        if (searchFragment != null) {
            searchFragment!!.onReadyForSpeech()
        }
        Log.i("Search", "Ready")
    }

    /**
     * Passes up to three hypotheses to the search fragment, then ends the session through
     * stopSearch.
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
     * Stops, cancels and destroys the recognizer, then drops the reference. After destroy it
     * cannot be reused. The music volume is restored only when a recognizer existed, since
     * startSearch muted the music before making one.
     */
    private fun stopSearch() {
        if (speech != null) {
            speech!!.stopListening()
            speech!!.cancel()
            speech!!.destroy()
            speech = null
            isListening = false

            val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, systemMusicVolume, 0)
        }
        if (searchFragment != null) {
            searchFragment!!.stopSearch()
        }
    }

    /**
     * The request code identifies the record-audio request in onRequestPermissionsResult; the
     * favorite and search values serve as both the shortcut IDs and the SHORTCUT_INTENT extra
     * values.
     */
    companion object {

        const val MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 100
        const val SHORTCUT_INTENT = "intent_shortcut"
        const val SHORTCUT_INTENT_FAVORITE = "intent_favorite"
        const val SHORTCUT_INTENT_SEARCH = "intent_search"
    }
}
