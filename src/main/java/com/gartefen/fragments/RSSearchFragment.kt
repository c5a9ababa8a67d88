/*
 * Runs a store-and-coupon search screen with text entry and a speech-input panel. Each text change
 * is saved as the application-wide search string and sent as a local broadcast. The fragment's own
 * receiver picks that broadcast up and calls trySearch, which queries the API through callback;
 * results come back in onSearchCallback and fill the adapter. startSearch shows the speech panel
 * with its pulsing mic, stopSearch slides it away, and searchIsVisible tracks which of the two ran
 * last. The keyboard-only choice is kept in shared preferences, and the receiver lives from
 * onCreate to onDestroy.
 */
package com.gartefen.fragments

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.gartefen.R
import com.gartefen.adapters.RSAdapter
import com.gartefen.api.GarteFenAPI
import com.gartefen.api.model.RSAffiliate
import com.gartefen.api.model.RSStackedView
import com.gartefen.api.response.RSResponseSearch
import com.gartefen.api.response.RSResponseSearchI
import com.gartefen.util.RSSyncManagementUtil
import com.gartefen.view.RSApplication

import pl.bclogic.pulsator4droid.library.PulsatorLayout

class RSSearchFragment : RSDefaultFragment(), RSResponseSearchI {
    /**
     * Wraps this fragment so API responses land in onSearchCallback or onAPIErrorCallback; it is
     * built in onCreate, before trySearch can pass it on.
     */
    private var callback: RSResponseSearch? = null
    private var mListView: RecyclerView? = null
    private var adapter: RSAdapter? = null
    private var loadSearch: ProgressBar? = null
    private var welcomeText: TextView? = null
    /**
     * True from the first startSearch (when speech is allowed) until stopSearch; it stops the
     * pulse from being restarted and lets the scroll listener decide whether to broadcast
     * search_stop.
     */
    private var searchIsVisible: Boolean? = false
    private var searchSuperFrame: FrameLayout? = null
    private var searchContainer: FrameLayout? = null
    private var searchKeyboardContainer: FrameLayout? = null
    private var searchView: FrameLayout? = null
    private var searchFragmentView: View? = null
    /**
     * Loaded from preferences in onCreateView and changed only through setKeyboardOnly; when true,
     * startSearch hides the speech panel instead of showing it.
     */
    private var _keyboardOnly = false
    private var searchMic: ImageView? = null
    private var micPulse: PulsatorLayout? = null
    private var searchTextInput: EditText? = null
    private var searchTitle: TextView? = null
    private var searchStartBtn: ImageButton? = null
    private var searchClearBtn: ImageButton? = null

    /**
     * Reads the shared search string rather than the EditText. Null does nothing. One character
     * (for example "a") clears the list and shows the welcome text, while two or more (for example
     * "ab") shows the spinner and sends the query.
     */
    private fun trySearch() {
        if (RSApplication.getInstance().searchString != null) {
            try {
                if (RSApplication.getInstance().searchString.length >= 2) {
                    showProgress(true)
                    GarteFenAPI.getInstance().searchStoresAndCoupons(RSApplication.getInstance().searchString, callback)
                    welcomeText!!.visibility = View.GONE
                } else {
                    adapter!!.clearClean()
                    welcomeText!!.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Asks for a smooth scroll and also an immediate jump to row 0 with zero offset, so the list
     * ends at its very top.
     */
    override fun scrollToTop() {
        mListView!!.smoothScrollToPosition(0)
        (mListView!!.getLayoutManager() as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        callback = RSResponseSearch(this)

        // Both actions go to the same receiver, so the single unregisterReceiver call in onDestroy
        // removes both filters.
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("search_speech"))
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).registerReceiver(mMessageReceiver, IntentFilter("search_speech_clear"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        searchFragmentView = inflater.inflate(R.layout.rs_fragment_search, container, false)

        // A new adapter is made each time the view is created, so results shown earlier are not
        // carried over.
        adapter = RSAdapter(activity)
        adapter!!.setParentActivity(PARENT_ACTIVITY)

        mListView = searchFragmentView!!.findViewById(R.id.searchListView)
        mListView!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mListView!!.itemAnimator = DefaultItemAnimator()
        mListView!!.adapter = adapter
        mListView!!.isNestedScrollingEnabled = false
        mListView!!.setHasFixedSize(false)

        searchView = searchFragmentView!!.findViewById(R.id.search_view)
        ViewCompat.setElevation(searchView!!, 0f)

        searchTextInput = searchFragmentView!!.findViewById(R.id.search_text_input)
        searchStartBtn = searchFragmentView!!.findViewById(R.id.search_start_btn)
        // On API 21 and above the background is tinted with a color filter; older versions wrap it
        // with DrawableCompat, tint it, and set it back unwrapped.
        if (Build.VERSION.SDK_INT >= 21) {
            searchStartBtn!!.background.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_IN)
        } else {
            val drawableButton = DrawableCompat.wrap(searchStartBtn!!.background)
            DrawableCompat.setTint(drawableButton, RSApplication.getPrimaryColorStd())
            searchStartBtn!!.setBackgroundDrawable(DrawableCompat.unwrap(drawableButton))
        }
        // Drops focus and hides the keyboard before restartSearch, which turns speech back on and
        // broadcasts search_start.
        searchStartBtn!!.setOnClickListener {
            searchTextInput!!.clearFocus()
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mListView!!.windowToken, 0)

            restartSearch()
        }
        searchClearBtn = searchFragmentView!!.findViewById(R.id.search_clear_btn)
        searchClearBtn!!.visibility = View.GONE
        // Setting empty text fires the TextWatcher, which stores "" and broadcasts
        // search_speech_clear. stopSearch then closes the speech panel.
        searchClearBtn!!.setOnClickListener {
            searchTextInput!!.setText("")
            stopSearch()
        }
        searchTextInput!!.addTextChangedListener(object : TextWatcher {
            // Empty text is stored and broadcasts a clear. Non-empty text is stored before
            // "search_speech" is sent, so trySearch reads the new value.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().length == 0) {
                    RSApplication.getInstance().setSearchString("")
                    LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("search_speech_clear"))
                    searchClearBtn!!.visibility = View.GONE
                } else {
                    RSApplication.getInstance().setSearchString(s.toString())
                    LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("search_speech"))
                    searchClearBtn!!.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // Focusing the text field closes the speech panel, so typing takes over from listening.
        searchTextInput!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                stopSearch()
            }
        }
        mListView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Small downward moves are ignored. At dy 8 nothing happens; at dy 12 the keyboard
                // is hidden, and if the speech panel is up, search_stop is broadcast.
                if (dy > 10) {
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(mListView!!.windowToken, 0)

                    if (searchIsVisible!!) {
                        LocalBroadcastManager.getInstance(RSApplication.getInstance().context).sendBroadcast(Intent("search_stop"))
                    }
                }
            }
        })

        welcomeText = searchFragmentView!!.findViewById(R.id.welcomeText)
        loadSearch = searchFragmentView!!.findViewById(R.id.load_search)
        try {
            loadSearch!!.indeterminateDrawable.setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP)
        } catch (e: Exception) {
        }

        loadSearch!!.visibility = View.GONE
        searchSuperFrame = searchFragmentView!!.findViewById(R.id.search_super_frame)
        searchSuperFrame!!.translationY = searchFragmentView!!.measuredHeight.toFloat()

        searchContainer = searchFragmentView!!.findViewById(R.id.search_container)
        ViewCompat.setElevation(searchContainer!!, 1f)

        searchKeyboardContainer = searchFragmentView!!.findViewById(R.id.search_keyboard_container)

        val cancel = searchFragmentView!!.findViewById<ImageView>(R.id.search_cancel)
        cancel.setOnClickListener { closeSearch(null) }
        ViewCompat.setElevation(cancel, 1f)

        searchFragmentView!!.findViewById<View>(R.id.search_keyboard_image).setOnClickListener { useKeyboard() }
        searchFragmentView!!.findViewById<View>(R.id.search_keyboard_label).setOnClickListener { useKeyboard() }

        searchMic = searchFragmentView!!.findViewById(R.id.search_mic)
        micPulse = searchFragmentView!!.findViewById(R.id.mic_pulse)
        searchTitle = searchFragmentView!!.findViewById(R.id.search_title)

        // The pulse uses 4 rings, a 5000 ms cycle, and a color 0.25 darker than the primary dark
        // color.
        micPulse!!.count = 4
        micPulse!!.duration = 5000
        micPulse!!.setColor(RSAffiliate.darken(RSApplication.getPrimaryColorDarkStd(), 0.25))
        micPulse!!.setInterpolator(0)


        searchSuperFrame!!.animate().y(searchFragmentView!!.measuredHeight.toFloat()).start()

        // Reads the same preferences file and key that setKeyboardOnly writes. The default of
        // false leaves speech on until the user picks the keyboard.
        _keyboardOnly = RSApplication.getInstance().getSharedPreferences(RSApplication.getInstance().packageName + "_searchSettings", Context.MODE_PRIVATE).getBoolean("keyboardOnly", false)

        return searchFragmentView
    }

    /**
     * Focuses the field, forces the soft keyboard open, and puts the caret after the existing
     * text.
     */
    fun textSearch() {
        val inputManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        searchTextInput!!.requestFocus()
        inputManager.showSoftInput(searchTextInput, InputMethodManager.SHOW_FORCED)
        val pos = searchTextInput!!.text.length
        searchTextInput!!.setSelection(pos)
    }

    /**
     * Hides both the speech panel and the start button, and saves keyboard-only so the choice
     * lasts across views.
     */
    fun disableSpeech() {
        searchSuperFrame!!.visibility = View.GONE
        searchStartBtn!!.visibility = View.GONE
        setKeyboardOnly(true)
    }

    fun enableSpeech() {
        searchSuperFrame!!.visibility = View.VISIBLE
        searchStartBtn!!.visibility = View.VISIBLE
        setKeyboardOnly(false)
    }

    /**
     * The field changes at once, so a startSearch right after sees the new value, while apply()
     * writes the preference in the background.
     */
    private fun setKeyboardOnly(keyboard: Boolean) {
        _keyboardOnly = keyboard
        val shared = RSApplication.getInstance().getSharedPreferences(
                RSApplication.getInstance().packageName + "_searchSettings", Context.MODE_PRIVATE)
        val editor = shared.edit()
        editor.putBoolean("keyboardOnly", _keyboardOnly)
        editor.apply()
    }

    /**
     * Saves keyboard-only before broadcasting search_stop_keyboard; this fragment's receiver does
     * not listen for that action.
     */
    private fun useKeyboard() {
        setKeyboardOnly(true)
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("search_stop_keyboard"))
    }

    private fun restartSearch() {
        setKeyboardOnly(false)
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).sendBroadcast(Intent("search_start"))
    }

    /**
     * Only the first match is used. Setting it fires the TextWatcher, which stores the text and
     * broadcasts search_speech, so a recognized phrase starts a search with no further call. A
     * null or empty list is ignored.
     */
    fun setSearchMatch(matches: ArrayList<String>?) {
        if (matches != null && matches.size > 0) {
            searchTextInput!!.setText(matches[0])
            val pos = searchTextInput!!.text.length
            searchTextInput!!.setSelection(pos)
        }
    }

    /**
     * In keyboard-only mode the panel is just hidden. Otherwise, only the first call while hidden
     * sets the title and starts the pulse; later calls only reset the panel's position and
     * visibility.
     */
    fun startSearch() {
        if (_keyboardOnly) {
            searchSuperFrame!!.visibility = View.GONE
        } else {
            if (searchIsVisible == false) {
                searchTitle!!.text = "Listening..."
                micPulse!!.start()
                Log.i("Search", "Show Search")
                searchIsVisible = true
            }
            searchSuperFrame!!.translationY = 0f
            searchSuperFrame!!.visibility = View.VISIBLE
        }
    }

    fun onReadyForSpeech() {
        // Switches the mic image to its active state once the recognizer is ready.
        searchMic!!.setImageResource(R.drawable.vs_micbtn_on)
    }

    fun onBeginningOfSpeech() {
    }

    private fun closeSearch(view: View?) {
        stopSearch()
    }

    /**
     * Does nothing unless the panel is marked visible. The flag is cleared right away, while the
     * slide-out waits 100 ms, so a second call in that time does nothing.
     */
    fun stopSearch() {
        if (searchIsVisible == true) {
            micPulse!!.stop()
            try {
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(mListView!!.windowToken, 0)
            } catch (e: Exception) {

            }

            // Slide the speech panel out of view, then hide it
            Handler().postDelayed({
                // Moves the panel down by the root view's measured height over 600 ms, and sets it
                // to GONE only when the animation ends.
                searchSuperFrame!!.animate().y(searchFragmentView!!.measuredHeight.toFloat()).setDuration(600).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        searchSuperFrame!!.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationRepeat(animation: Animator) {}
                }).start()

            }, 100)
            searchIsVisible = false
        }
    }

    private fun showProgress(show: Boolean) {
        loadSearch!!.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The list is cleared first. The length is checked again when the response arrives, so if the
     * text was cut below two characters while the request was pending, the list stays empty.
     */
    override fun onSearchCallback(searchResults: RSStackedView?) {
        adapter!!.clear()
        if (searchResults != null && RSApplication.getInstance().searchString.length >= 2) {
            adapter!!.processSearchView(searchResults)
        }

        showProgress(false)
    }

    /**
     * Hides the spinner and shows the API's error text as a long toast.
     */
    override fun onAPIErrorCallback(error: String) {
        showProgress(false)
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
    }

    /**
     * Refreshes stale results each time the fragment returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        checkUpdates()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(RSApplication.getInstance()).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    /**
     * When the list is empty it searches at once and marks the view as loaded; otherwise it
     * refreshes only if the last sync is stale.
     */
    override fun isCurrentView() {
        if (adapter != null) {
            if (adapter!!.itemCount == 0) {
                trySearch()
                setHasBeenLoaded(true)
            } else {
                checkUpdates()
            }
        }
    }

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            // Actions are matched ignoring case, and the action is asserted non-null.
            if (action!!.equals("search_speech", ignoreCase = true)) {
                trySearch()
            } else if (action.equals("search_speech_clear", ignoreCase = true)) {
                // A clear empties the list and shows the welcome text without touching the
                // spinner.
                adapter!!.clearClean()
                welcomeText!!.visibility = View.VISIBLE
            }
        }
    }

    // Re-runs the search when the last sync is at least 3 hours old
    private fun checkUpdates() {
        // The sync time is saved even if trySearch skipped the query for a short string, so checks
        // for the next 3 hours do nothing.
        if (RSSyncManagementUtil.getTimeSinceSync(VIEW_ID).hours >= 3) {
            trySearch()
            RSSyncManagementUtil.saveViewSync(VIEW_ID)
        }
    }

    companion object {
        /**
         * Key under which RSSyncManagementUtil records this view's last sync time.
         */
        const val VIEW_ID = "search_view"
        /**
         * Handed to the adapter through setParentActivity in onCreateView.
         */
        const val PARENT_ACTIVITY = "com.groupinterest.buytrybe.view.MainActivity"
    }
}
