/*
 * Shows a store's opening hours from the "hours" parcelable list extra, with no network request;
 * the list is handed to an RSAdapter in a vertical RecyclerView.
 */
package com.gartefen.view;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;

import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.model.RSStoreHours;

import java.util.ArrayList;

public class RSStoreHoursActivity extends RSBaseActivity {

    private RecyclerView mListView;

    private RSAdapter adapter;

    private ArrayList<RSStoreHours> hours;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rs_activity_store_hours);

        hours = getIntent().getParcelableArrayListExtra("hours");

        setupToolbar("Merchant Hours");

        // The adapter and layout manager use the application context, not the activity.
        adapter = new RSAdapter(getApplicationContext());
        mListView = findViewById(R.id.storeHourList);
        mListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);
        // The data is added after the adapter is attached, and requestLayout asks the list to lay
        // out again with the new rows.
        adapter.addData(hours);
        mListView.requestLayout();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
