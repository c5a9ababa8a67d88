/*
 * Shows one chat's message history and lets the user reply to it. The RSChat comes in through the
 * "chat" intent extra. While store is still null, each onResume fetches the chat partner's store
 * through generateStore, and onStoreDetailCallback then hands it to the adapter and loads the
 * messages; later resumes fetch the messages directly. onUserChatExpanded groups the messages
 * under date headers and scrolls to the newest one. sendMessage posts a reply through
 * messageRespond, and a successful complete reloads the chat. Three response wrappers route
 * results back here, which is why many interface methods are left empty.
 */
package com.gartefen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.RSMessagesAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSChat;
import com.gartefen.api.model.RSChatExpanded;
import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSMessage;
import com.gartefen.api.model.RSMessageCount;
import com.gartefen.api.model.RSSection;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;
import com.gartefen.api.response.RSResponseBase;
import com.gartefen.api.response.RSResponseChat;
import com.gartefen.api.response.RSResponseChatI;
import com.gartefen.api.response.RSResponseStore;
import com.gartefen.api.response.RSResponseStoreI;
import com.gartefen.api.response.RSResponseVoid;
import com.gartefen.api.response.RSResponseVoidI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RSMessageDetailActivity extends RSBaseActivity implements RSResponseChatI,
                                                                       RSResponseVoidI,
                                                                       RSResponseStoreI {

    /**
     * Extra key for the RSChat this screen shows; it is required, as onCreate reads its fields at
     * once.
     */
    public static final String INTENT_DATA_CHAT  = "chat";
    private static final String VIEW_ID = "user_messages_detail";

    private   MaterialRefreshLayout refreshLayout;
    private   ProgressBar          initialLoad;
    private   EditText             messageInput;
    private   RSMessagesAdapter    adapter;
    /**
     * Each wrapper, made in onCreate, forwards one kind of API result to this activity: chat data,
     * a plain success flag, and store data.
     */
    private   RSResponseChat       callback;
    private   RSResponseVoid       callbackVoid;
    private   RSResponseStore      callbackStore;
    private   RecyclerView         mListView;
    private   RSChat               chat;
    /**
     * Null until onStoreDetailCallback runs; onResume uses that to decide whether the store still
     * has to be fetched.
     */
    private   RSStore              store;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callback = new RSResponseChat(RSMessageDetailActivity.this);
        callbackVoid = new RSResponseVoid(RSMessageDetailActivity.this);
        callbackStore = new RSResponseStore(RSMessageDetailActivity.this);

        setContentView(R.layout.rs_activity_message_detail);

        chat = getIntent().getParcelableExtra(RSMessageDetailActivity.INTENT_DATA_CHAT);

        setupToolbar(chat.toName);

        initialLoad = findViewById(R.id.inital_load_hot_deals);
        try {
            // Sets a white tint for the spinner; exceptions are ignored and keep the default
            // colour. The spinner then stays hidden until a request starts.
            initialLoad.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }
        initialLoad.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);
        // Pull to refresh reloads this chat only; onUserChatExpanded or onAPIErrorCallback later
        // stops the refresh animation.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                GarteFenAPI.getInstance().getUserMessage(chat.chatId, callback);
            }
        });

        FrameLayout frameLayout = findViewById(R.id.message_send_container);
        ViewCompat.setElevation(frameLayout, 24.0f);

        messageInput = findViewById(R.id.message_send_text);

        adapter = new RSMessagesAdapter(RSMessageDetailActivity.this);
        // The chat partner's image is passed to the adapter before any messages arrive.
        adapter.setStoreImage(chat.toImage);

        mListView = findViewById(R.id.hotDealsListView);
        mListView.setLayoutManager(new LinearLayoutManager(RSApplication.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));

        mListView.setItemAnimator(new DefaultItemAnimator());

        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);


        // Keeps the soft keyboard hidden when the screen opens, even though the input box is on
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    public void sendMessage(View view) {
        // The spinner is shown before the check and hidden again only on the empty-input branch.
        initialLoad.setVisibility(View.VISIBLE);

        String message = messageInput.getText().toString();

        // Any non-empty text passes, including text made only of spaces.
        if (message.length() > 0 && !message.isEmpty()) {


            // The field text is read a second time here and is cleared only after the request has
            // been queued.
            GarteFenAPI.getInstance().messageRespond(chat.chatId,
                                                              messageInput.getText().toString(),
                                                              callbackVoid);

            hideKeyboard();
            messageInput.setText("");
        } else {
            // Empty text sends nothing; a dialog asks for a message instead.
            AlertDialog.Builder builder = new AlertDialog.Builder(RSMessageDetailActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setMessage("Please include a message");
            builder.setCancelable(true);

            builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            initialLoad.setVisibility(View.GONE);
        }
    }

    @Override
    public void optInSuccess() {

    }

    @Override
    public void optOutSuccess() {

    }

    @Override
    public void complete(Boolean success) {
        // Only a true result toasts and reloads the chat, with the spinner shown until
        // onUserChatExpanded hides it; false does nothing.
        if(success)
        {
            RSApplication.getInstance().toastSuccess(this, "Message sent!");
            initialLoad.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().getUserMessage(chat.chatId, callback);
        }
    }

    public void hideKeyboard(View view) {
        hideKeyboard();
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The spinner is shown on every resume until the chat or an error arrives.
        initialLoad.setVisibility(View.VISIBLE);
        // The store is fetched only once per activity instance; once it is set, resumes just
        // reload the messages.
        if(store != null) {
            GarteFenAPI.getInstance().getUserMessage(chat.chatId, callback);
        }
        else
        {
            GarteFenAPI.getInstance().generateStore(chat.toId, callbackStore);
        }
    }

    @Override
    public void onUserChatList(ArrayList<RSChat> chats) {

    }

    @Override
    public void completeCheckin(RSCheckin completed) {

    }

    @Override
    public void onMessagesCount(RSMessageCount response) {

    }

    @Override
    public void onStoreCallback(ArrayList<RSStore> data) {

    }

    @Override
    public void onUserChatExpanded(RSChatExpanded data) {
        // Clears the adapter first, so each load replaces the whole list instead of adding to it.
        adapter.clearClean();


        // LinkedHashMap keeps groups in the order their timeIndex first appears, which is the
        // order the list shows them.
        Map<Integer, ArrayList<RSResponseBase>> sectionedMap = new LinkedHashMap<>();

        for(RSMessage msg : data.chatMessages)
        {
            // Messages with timeIndex 3, 3, 5 give [header, m1, m2, header, m3]; each header takes
            // the formatted date of the first message in its group. A timeIndex that reappears
            // later, as in 3, 5, 3, puts that message back into the first group.
            if(sectionedMap.containsKey(msg.timeIndex))
            {
                ArrayList<RSResponseBase> sectionList = sectionedMap.get(msg.timeIndex);
                sectionList.add(msg);
            }
            else
            {
                RSSection section = new RSSection(msg.creationDateFormatted);

                ArrayList<RSResponseBase> sections = new ArrayList<>();
                sections.add(section);
                sections.add(msg);

                sectionedMap.put(msg.timeIndex, sections);
            }
        }

        // Flattens the groups into the adapter, each header first and then its messages in their
        // original order.
        Iterator it = sectionedMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();

            ArrayList<RSResponseBase> sectionedMsg = (ArrayList<RSResponseBase>) pair.getValue();

            for(RSResponseBase item : sectionedMsg)
            {
                adapter.addDataItem(item);
            }
        }


        // The list is refreshed once, after all items are added.
        adapter.refresh();
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);

        // Half a second later the list jumps to its last item, so the newest message is in view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }, 500);
    }

    @Override
    public void onStoreDetailCallback(RSStore data) {
        // Keeping store makes later onResume calls skip generateStore; the adapter also gets it
        // before the messages are loaded.
        store = data;
        adapter.setStore(store);
        GarteFenAPI.getInstance().getUserMessage(chat.chatId, callback);
    }

    @Override
    public void onStoreExpandedDetailCallback(RSStoreExpanded data) {

    }

    @Override
    public void onAPIErrorCallback(String data) {
        // Errors from any of the three wrappers come here: a short toast, then the spinner and
        // pull to refresh are both stopped.
        Toast.makeText(RSApplication.getInstance(), data, Toast.LENGTH_SHORT).show();
        initialLoad.setVisibility(View.GONE);
        refreshLayout.finishRefresh();
    }
}
