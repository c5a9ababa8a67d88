/*
 * Lists the mixed results of an RSStackedView (stores, coupons and advertisements) in a
 * ListView-style ArrayAdapter, but gives a real row only to stores. Each store row shows image and
 * name and a favorite toggle; tapping the toggle or the tile flips the store's storeFavorite flag
 * locally, swaps the icon and sends an add or delete request with this adapter as the callback
 * target. When removeFavorites(true) is set, unfavoriting also drops the store from the list.
 * Every time a local store's row is built, an impression metric is sent. The favorite and metric
 * callbacks do nothing, so results from the server never change the rows.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSAffiliate;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseFavorite;
import com.gartefen.api.response.RSResponseFavoriteI;
import com.gartefen.api.response.RSResponseMetric;
import com.gartefen.api.response.RSResponseMetricI;
import com.gartefen.util.RSStoreSquareView;
import com.gartefen.view.RSApplication;

import java.util.ArrayList;
import java.util.Iterator;

public class RSTopStoreAdapter extends ArrayAdapter<Object> implements RSResponseFavoriteI, RSResponseMetricI{

    int layoutResourceId;
    Context context;
    /**
     * Same list that is handed to the ArrayAdapter constructor; getView indexes it directly by
     * position.
     */
    ArrayList<Object> data = null;
    StoreHolder storeHolder;
    RSResponseFavorite callback;
    RSResponseMetric callbackMetric;

    String parentActivity;
    RSStore parentStore;
    /**
     * When true, a store is removed from the adapter as soon as it is unfavorited.
     */
    private boolean _removeFavorites = false;

    public boolean removeFavorites() {
        return _removeFavorites;
    }

    public void removeFavorites(boolean removeFavorites) {
        _removeFavorites = removeFavorites;
    }

    public String getParentActivity() {
        return parentActivity;
    }

    public void setParentActivity(String parentActivity) {
        this.parentActivity = parentActivity;
    }

    public RSStore getParentStore() {
        return parentStore;
    }

    public void setParentStore(RSStore parentStore) {
        this.parentStore = parentStore;
    }

    public ArrayList<Object> getData(){
        return this.data;
    }

    /**
     * Returns a new list of the coupons in display order; stores and advertisements are skipped.
     */
    public ArrayList<RSCoupon> getAllCoupons() {
        ArrayList<RSCoupon> allCoupons = new ArrayList<>();
        for (Object item: this.getData()) {
            if (RSCoupon.class.isInstance(item))
                allCoupons.add((RSCoupon) item);
        }
        return allCoupons;
    }

    /**
     * Returns a new list of the stores in display order, skipping every other item type.
     */
    public ArrayList<RSStore> getAllStores() {
         ArrayList<RSStore> allStores = new ArrayList<RSStore>();
        for (Object item: this.getData()) {
            if (RSStore.class.isInstance(item))
                allStores.add((RSStore) item);
        }
        return allStores;
    }

    public RSTopStoreAdapter(Context context, int layoutResourceId, ArrayList<Object> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

        this.callback = new RSResponseFavorite(this);
        this.callbackMetric = new RSResponseMetric(this);
        // Primary color lightened by 0.15 through RSAffiliate.lighten, computed once when the
        // adapter is built.
        lighterPrimary = RSAffiliate.lighten(RSApplication.getPrimaryColorStd(), 0.15);
    }

    public void processMobileView(RSStackedView stackedView) {
        // Rebuilds the contents: stores first, then coupons, then advertisements inserted one by
        // one.
        this.clear();

        this.addAll(stackedView.stores);
        this.addAll(stackedView.coupons);
        for (int i=0; i<stackedView.advertisements.size(); i++)
        {
            // Each advertisement goes to the position at the same index of advertisingOrder,
            // counted in the list as it is after earlier inserts. Example: stores S0 S1 S2,
            // coupons C0 C1, ads A and B with order 1 and 3 give S0 A S1 B S2 C0 C1.
            // advertisingOrder needs an entry for each advertisement, and each position must be
            // within the current size.
            this.insert(stackedView.advertisements.get(i),stackedView.advertisingOrder.get(i).intValue());
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each store row is inflated anew; the recycled convertView is not reused.
        Object item = data.get(position);

        // Only RSStore items are inflated. Any other item gets an empty view, so neither null nor
        // a recycled store row is returned for it.
        if (RSStore.class.isInstance(item)) {
            // get the layout
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // inflate the layout
            convertView = inflater.inflate(R.layout.rs_adapter_store_image,parent,false);

            // storeHolder is a field, so after each call it refers to the row built most recently.
            storeHolder = new StoreHolder();

            // Set Image
            storeHolder.storeImage = convertView.findViewById(R.id.storeImage);
            storeHolder.storeImage.setDefaultImageResId(R.drawable.no_image);
            storeHolder.storeImage.setErrorImageResId(R.drawable.no_image);

            //Favorite
            storeHolder.favoriteButton = (ImageButton) convertView.findViewById(R.id.favoriteButton);

            //Container Frame layout
            storeHolder.storeView = convertView.findViewById(R.id.storeView);

            //Title Box
            storeHolder.storeTitleText = convertView.findViewById(R.id.storeTitle);
            FrameLayout titleBox = convertView.findViewById(R.id.storeContainer);

            RSStore storeLocal = (RSStore)item;

            storeHolder.storeTitleText.setText(storeLocal.storeName);

            storeHolder.storeImage.setImageUrl(storeLocal.storeThumbImageURL,
                    RSApplication.getInstance().getImageLoader());

            //Set up custom favorite
            storeHolder.favoriteButton.setTag(storeLocal);
            // The icon is tinted with the action color whether filled or outlined.
            storeHolder.favoriteButton.setColorFilter(RSApplication.getActionColor(), PorterDuff.Mode.SRC_ATOP);
            // The icon reflects the store's current local favorite flag.
            if (storeLocal.storeFavorite){
                storeHolder.favoriteButton.setImageResource(R.drawable.filled_like);
            }
            else{
                storeHolder.favoriteButton.setImageResource(R.drawable.like_outline);
            }

            storeHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RSStore store = (RSStore) v.getTag();
                    // The flag is flipped before any request is sent; no callback reverts it if
                    // the request fails.
                    store.storeFavorite = !store.storeFavorite;

                    ImageButton b = (ImageButton)v;

                    GarteFenAPI.getInstance();

                    if (store.storeFavorite){
                        //We are now a favorite
                        b.setImageResource(R.drawable.filled_like);
                        GarteFenAPI.getInstance().storeFavoriteAdd(store.storeId, callback);
                    }
                    else {
                        //We are no longer a favorite
                        b.setImageResource(R.drawable.like_outline);
                        GarteFenAPI.getInstance().storeFavoriteDelete(store.storeId, callback);

                        // Removal happens only when unfavoriting and only with _removeFavorites
                        // set; favoriting never adds items.
                        if (_removeFavorites){
                            remove(store);
                        }
                    }
                }
            });

            //Convert view click
            storeHolder.storeView.setTag(storeLocal);
            // Tapping anywhere on the tile toggles the favorite exactly as the heart button does.
            storeHolder.storeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RSStore store = (RSStore) v.getTag();
                    store.storeFavorite = !store.storeFavorite;

                    // Depends on favoriteButton being inside storeView, since the lookup starts
                    // from the tapped view.
                    ImageButton b = v.findViewById(R.id.favoriteButton);

                    GarteFenAPI.getInstance();

                    if (store.storeFavorite){
                        //We are now a favorite
                        b.setImageResource(R.drawable.filled_like);
                        GarteFenAPI.getInstance().storeFavoriteAdd(store.storeId, callback);
                    }
                    else {
                        //We are no longer a favorite
                        b.setImageResource(R.drawable.like_outline);
                        GarteFenAPI.getInstance().storeFavoriteDelete(store.storeId, callback);

                        if (_removeFavorites){
                            remove(store);
                        }
                    }
                }
            });

            //Record an impression for local stores
            if (((RSStore) item).storeIsLocal){
                // Sent each time getView builds the row, so a local store scrolled back into view
                // records another impression.
                GarteFenAPI.getInstance().recordMetric("localStoreImpression", ((RSStore) item).storeId, callbackMetric);
            }
        } else {
            // Coupons, advertisements and any other item get a blank view rather than a store row.
            convertView = new View(context);
        }

        return convertView;
    }


    /**
     * Filled in by the constructor before any row is built.
     */
    int lighterPrimary;

    /**
     * Views of one store row, filled in getView.
     */
    static class StoreHolder
    {

        RSNetworkImageView storeImage;
        ImageView favoriteButton;
        RSStoreSquareView storeView;
        TextView storeTitleText;
    }

    /**
     * Errors from the favorite and metric requests are ignored; the locally changed flag and icon
     * stay as they are.
     */
    @Override
    public void onAPIErrorCallback(String errorMessage) {
    }

    @Override
    public void onFavoriteCallback(RSStackedView mobileView) {

    }

    @Override
    public void onFavoriteStoreAddCallback(Boolean success) {}

    @Override
    public void onFavoriteStoreDeleteCallback(Boolean success) {}

    @Override
    public void onFavoriteCouponAddCallback(Boolean success) {}

    @Override
    public void onFavoriteCouponDeleteCallback(Boolean success) {}

    //Metrics go here
    @Override
    public void onMetricRecordCallback(Boolean result) {

    }
}
