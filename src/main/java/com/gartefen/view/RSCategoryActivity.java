/*
 * Lists the stores of one category passed in the launching intent. onCreate reads the RSCategory
 * extra, titles the toolbar from its name, and wires a pull-to-refresh layout and a vertical
 * RecyclerView backed by an RSAdapter. It then requests the category's stores from GarteFenAPI.
 * The first load and every pull-to-refresh share one RSResponseCategory callback. That callback
 * delivers results to onCategoryStoresCallback and failures to onAPIErrorCallback; both stop the
 * refresh animation and hide the initial spinner.
 */
package com.gartefen.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.gartefen.R;
import com.gartefen.adapters.RSAdapter;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCategory;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCategory;
import com.gartefen.api.response.RSResponseCategoryI;

import java.util.ArrayList;

public class RSCategoryActivity extends RSBaseActivity implements RSResponseCategoryI {

    private RSCategory category;
    private RecyclerView mListView;
    private TextView noStores;
    private RSAdapter adapter;
    private MaterialRefreshLayout refreshLayout;
    private ProgressBar initialLoad;
    private RSResponseCategory callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rs_activity_category_stores);
        Intent intent = getIntent();

        // The "category" extra must be present, since its fields are read below without a null
        // check.
        category = intent.getParcelableExtra("category");

        initialLoad = findViewById(R.id.inital_load_category_stores);
        try {
            // Tints the indeterminate spinner with the primary color; if that throws, the default
            // tint stays.
            initialLoad.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {

        }

        // The toolbar title is the category name passed through RSAdapter.upperCaseAllFirst.
        setupToolbar(RSAdapter.upperCaseAllFirst(category.categoryName));
        callback = new RSResponseCategory(this);
        noStores = findViewById(R.id.noStoresText);
        // The empty-list message stays hidden until a result arrives.
        noStores.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setWaveColor(RSApplication.getPrimaryColorStd());
        refreshLayout.setIsOverLay(false);
        refreshLayout.setWaveShow(true);
        refreshLayout.setShowProgressBg(false);


        // Pulling down repeats the same request with the same callback, so refreshed results
        // arrive in onCategoryStoresCallback just like the first load.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                GarteFenAPI.getInstance().getStoresForCategory(category.categoryId, callback);
            }
        });

        adapter = new RSAdapter(this);
        mListView = findViewById(R.id.categoryStoresListView);
        mListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mListView.setItemAnimator(new DefaultItemAnimator());
        mListView.setAdapter(adapter);
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        GarteFenAPI.getInstance().getStoresForCategory(category.categoryId, callback);

    }


    @Override
    public void onCategoryStoresCallback(final ArrayList<RSStore> stores) {
        // Every result, including one from a refresh, goes to adapter.addData; how it treats rows
        // already shown is decided by RSAdapter.
        adapter.addData(stores);
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);
        // A category with zero stores shows noStoresText; one or more stores hides it again, for
        // example after a later refresh.
        if (stores.isEmpty()) {
            noStores.setVisibility(View.VISIBLE);
        } else {
            noStores.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCategoriesCallback(final ArrayList<RSCategory> categories) {

    }

    @Override
    public void onAPIErrorCallback(String error) {
        // Errors also end the refresh animation and the initial spinner before the message is
        // shown as a long toast on the application context.
        refreshLayout.finishRefresh();
        initialLoad.setVisibility(View.GONE);
        Toast.makeText(RSApplication.getInstance(), error, Toast.LENGTH_LONG).show();
    }
}
