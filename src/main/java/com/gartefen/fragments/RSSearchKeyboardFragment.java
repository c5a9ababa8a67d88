/*
 * Runs a type-to-search screen. Each edit to the input box stores the text as the shared
 * RSApplication search string and sends a local broadcast, and this fragment's own receiver
 * answers it by searching or by clearing the list. trySearch sends the shared string to the API
 * only when it has at least two characters, and onSearchCallback or onAPIErrorCallback turns the
 * progress display off again. The receiver is registered in onCreate and unregistered in
 * onDestroy. Searches also re-run when the view becomes current with an empty list, or on resume
 * once the sync interval has passed.
 */
package com.gartefen.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.response.RSResponseSearch;
import com.gartefen.api.response.RSResponseSearchI;
import com.gartefen.util.RSSyncManagementUtil;
import com.gartefen.view.RSApplication;

public class RSSearchKeyboardFragment extends RSDefaultFragment implements
		RSResponseSearchI {

	/**
	 * Key under which RSSyncManagementUtil reads and saves this view's last sync time.
	 */
	private static final String VIEW_ID = "search_view";
	private static final String SEARCH_LIST_PERSIST = "search_list";
	private RecyclerView mListView;
	private ImageButton search_clear_btn;
	private EditText search_text_input;
	private ProgressBar loadSearch;
	private View view;
	private TextView welcomeText;
	private RSAdapter adapter;
	private RSResponseSearch callback;
	public boolean audioSearchEnabled = false;
	private static final String PARENT_ACTIVITY = "com.groupinterest.buytrybe.view.MainActivity";


	/**
	 * Handles both actions registered in onCreate, so any sender of these local broadcasts can
	 * trigger a search or a clear. It uses adapter and welcomeText, which exist only after
	 * onCreateView.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase("search_speech")) {
				trySearch();

			} else if (action.equalsIgnoreCase("search_speech_clear")) {
				adapter.clearClean();
				welcomeText.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * A null search string does nothing. For "a" (one character) the list is cleared and the
	 * welcome text shown. For "ab" a request is sent and the welcome text hidden. Exceptions in
	 * this block are swallowed.
	 */
	private void trySearch() {
		if (RSApplication.getInstance().getSearchString() != null) {
			try {
				if (RSApplication.getInstance().getSearchString().length() >= 2) {
					showProgress(true);
					// The response goes to callback, which wraps this fragment as its
					// RSResponseSearchI.
					GarteFenAPI.getInstance().searchStoresAndCoupons(
							RSApplication.getInstance().getSearchString(),
							callback);
					welcomeText.setVisibility(View.GONE);
				} else {
					adapter.clearClean();
					welcomeText.setVisibility(View.VISIBLE);
				}

				RSSyncManagementUtil.getTimeSinceSync(VIEW_ID);
			} catch (Exception e) {
				// There was an issue and we didn't get data
			}
		}
	}

	@Override
	public void scrollToTop() {
		// The smooth scroll only starts an animation, so the next line also jumps straight to item
		// 0 with no offset.
		mListView.smoothScrollToPosition(0);
		((LinearLayoutManager)mListView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the receivers are registered, so it exists before any broadcast can reach
		// trySearch.
		callback = new RSResponseSearch(this);
		// One receiver is registered twice, once per action, because each filter names only one
		// action.
		LocalBroadcastManager.getInstance(RSApplication.getInstance())
				.registerReceiver(mMessageReceiver,
						new IntentFilter("search_speech"));
		LocalBroadcastManager.getInstance(RSApplication.getInstance())
				.registerReceiver(mMessageReceiver,
						new IntentFilter("search_speech_clear"));
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.rs_fragment_search_keyboard,
				container, false);

		adapter = new RSAdapter(getActivity());
		adapter.setParentActivity(PARENT_ACTIVITY);
		
		// Setup the clear button
		search_clear_btn = view
				.findViewById(R.id.search_clear_btn);

		// The button is tinted white and stays hidden until the text watcher sees non-empty text.
		search_clear_btn.setColorFilter(getResources().getColor(R.color.white),
				PorterDuff.Mode.SRC_ATOP);
		search_clear_btn.setVisibility(View.GONE);
		search_clear_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// setText("") also fires the text watcher, which stores the empty string,
				// broadcasts a clear and hides this button.
				search_text_input.setText("");
				adapter.clearClean();
				welcomeText.setVisibility(View.VISIBLE);
			}
		});

		search_text_input = view
				.findViewById(R.id.search_text_input);
		search_text_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Any text is first stored in RSApplication, because trySearch reads it from there
				// rather than from this field. Empty text broadcasts a clear.
				if (s.toString().length() == 0) {
					RSApplication.getInstance().setSearchString("");
					LocalBroadcastManager.getInstance(RSApplication.getInstance())
						.sendBroadcast(new Intent("search_speech_clear"));
					search_clear_btn.setVisibility(View.GONE);
				} else {
					RSApplication.getInstance().setSearchString(s.toString());
					LocalBroadcastManager.getInstance(RSApplication.getInstance())
						.sendBroadcast(new Intent("search_speech"));
					search_clear_btn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mListView = view.findViewById(R.id.searchListView);
		
		mListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		mListView.setItemAnimator(new DefaultItemAnimator());
		mListView.setAdapter(adapter);
		// Fixed size is off because the item count changes each time results are replaced.
		mListView.setNestedScrollingEnabled(false);
		mListView.setHasFixedSize(false);		

		// Scroll hide keyboard
		mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				// A positive dy means the content moved up. Moves of 10 pixels or less in one
				// callback send nothing.
				if (dy > 10) {
					LocalBroadcastManager.getInstance(
							RSApplication.getInstance().getContext()).sendBroadcast(
							new Intent("search_stop"));
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				
				// Hides the keyboard on every scroll state change, using the window token of the
				// fragment's root view.
				InputMethodManager inputManager = (InputMethodManager) RSApplication
						.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
			
		});

		welcomeText = view.findViewById(R.id.welcomeText);

		loadSearch = view.findViewById(R.id.load_search);
		try {

			// If tinting the spinner with the primary color throws, the default color is kept.
			loadSearch.getIndeterminateDrawable().setColorFilter(
					RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
		} catch (Exception e) {
			// the color could not be set.
		}
		loadSearch.setVisibility(View.GONE);

		return view;
	}

	public void showProgress(final boolean flag) {
		if (flag) {
			// The list is dimmed to half opacity while a request is pending.
			mListView.setAlpha(0.5f);
		} else {
			mListView.setAlpha(1.0f);
		}

		loadSearch.setVisibility(flag ? View.VISIBLE : View.GONE);
	}




	@Override
	public void onSearchCallback(RSStackedView searchResults) {
		// Cleared first, so null searchResults leave an empty list.
		adapter.clear();

		if (searchResults != null) { //Searching view 
			// The length is checked again on arrival, so results for a request made with "ab" are
			// dropped if the text has since been cut to one character.
			if (RSApplication.getInstance().getSearchString().length() >= 2) {
				adapter.processSearchView(searchResults);
			}
		}
		
		showProgress(false);
	}

	@Override
	public void onAPIErrorCallback(String inErrorMessage) {
		// The current list is kept and the message is shown as a long toast.
		showProgress(false);
		Toast.makeText(getActivity(), inErrorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		
		super.onResume();
		checkUpdates();
	}

	@Override
	public void onDestroy() {
		// One call removes the receiver for both of its filters.
		LocalBroadcastManager.getInstance(RSApplication.getInstance())
				.unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void isCurrentView() {
		
		// adapter is null until onCreateView runs. A search only happens, and the view is only
		// marked loaded, when nothing is listed yet.
		if (adapter != null && adapter.getItemCount() == 0) {
			trySearch();
			setHasBeenLoaded(true);
		}
	}

	public void checkUpdates() {
		// If it's been at least three hours.
		if (RSSyncManagementUtil.getTimeSinceSync(VIEW_ID).hours >= 3) {
			trySearch();

			// Records this sync for VIEW_ID, which the hours check above reads back on later
			// resumes.
			RSSyncManagementUtil.saveViewSync(VIEW_ID);
		}
	}
}
