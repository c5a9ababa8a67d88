/*
 * Lists the user's chats and reloads them on every resume and on pull to refresh through
 * GarteFenAPI.getUserMessages. The RSResponseChat wrapper passes the list to onUserChatList, which
 * fills the adapter and stops both loading indicators, and passes failures to onAPIErrorCallback.
 * While open, the screen registers itself as the application's toast activity. onBackPressed puts
 * back the activity saved in onCreate and asks the application to update the messages count.
 */
package com.gartefen.view;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.response.RSResponseChat;
import com.gartefen.api.response.RSResponseChatI;

import java.util.ArrayList;

public class RSMessagesActivity extends RSBaseActivity implements RSResponseChatI {

    private static final String VIEW_ID = "user_messages";

    /**
     * Holds the toast activity that was current before this screen took over; it is restored on
     * back so later toasts go to that screen.
     */
    private Activity pastActivity;
    private MaterialRefreshLayout refreshLayout;
    private ProgressBar initialLoad;
    private RSAdapter adapter;
    private RSResponseChat callback;
    private RecyclerView mListView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super, undoing the setToastActivity call made in onCreate.
        RSApplication.getInstance().setToastActivity(pastActivity);
        RSApplication.getInstance().updateMessagesCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = new RSResponseChat(RSMessagesActivity.this);

        setContentView(R.layout.rs_activity_messages);

        setupToolbar("Messages");

        initialLoad = findViewById(R.id.inital_load_hot_deals);
        try {
            initialLoad.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }

        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                GarteFenAPI.getInstance().getUserMessages(callback);
            }
        });

        // The previous value must be read before this activity replaces it, or it would be lost.
        pastActivity = RSApplication.getInstance().getToastActivity();
        RSApplication.getInstance().setToastActivity(this);

        adapter = new RSAdapter(RSMessagesActivity.this);
        // Chats are shown as a flat list without section headers.
        adapter.setUsesSections(false);
        adapter.setIsAskingForHelp(true);

        mListView = findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(RSApplication.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));

        mListView.setItemAnimator(new DefaultItemAnimator());

        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);


    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the list, so chats changed on other screens appear on return.
        initialLoad.setVisibility(View.VISIBLE);
        GarteFenAPI.getInstance().getUserMessages(callback);
    }

    @Override
    public void onUserChatList(ArrayList<RSChat> chats) {
        // The chat list goes to addData; how it combines with earlier rows is up to the adapter.
        adapter.addData(chats);

        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);
    }

    @Override
    public void onMessagesCount(RSMessageCount response) {

    }

    @Override
    public void onUserChatExpanded(RSChatExpanded data) {

    }

    @Override
    public void onAPIErrorCallback(String data) {
        // Shows the error briefly as a toast and stops both loading indicators so the screen does
        // not keep spinning.
        Toast.makeText(RSApplication.getInstance(), data, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
    }
}
