/*
 * Fills a list of highlight cards, each with a title, description, source and two network images.
 * A tap dispatches on the highlight's type: store types build a minimal store and open a store
 * screen at once, while coupon and event types show the card's loading overlay and fetch details
 * through the API. The fetch result returns to that card's holder, which hides the overlay and
 * opens the detail screen or shows an error toast. Binding records each item's index in the model
 * and maps that index to its holder, so the shared click listener can find the card that was
 * tapped.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.GarteFenAPI;
import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;
import com.gartefen.api.model.RSHighlightView;
import com.gartefen.api.model.RSStackedView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseCoupon;
import com.gartefen.api.response.RSResponseCouponI;
import com.gartefen.api.response.RSResponseEvent;
import com.gartefen.api.response.RSResponseEventI;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSCouponDetailActivity;
import com.gartefen.view.RSEventActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RSHighlightItemDataAdapter extends RecyclerView.Adapter<RSHighlightItemDataAdapter.ItemRowHolder>{

    private ArrayList<RSHighlightView> dataList;

    /**
     * Maps each position to the holder most recently bound there; entries are overwritten on
     * rebinding and never removed.
     */
    private HashMap<Integer,ItemRowHolder> rows;

    private Context mContext;

    public RSHighlightItemDataAdapter(Context context, ArrayList<RSHighlightView> dataList) {
        this.dataList = dataList;
        rows = new HashMap<Integer,ItemRowHolder>();
        mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null root means the parent's layout parameters are not applied to the inflated card.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_highlight_view, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {
        final RSHighlightView hView = dataList.get(i);
        // Writing the position into the model lets the click handler recover it from the view tag
        // and look up the matching holder in rows.
        hView.highlightIndex = i;
        rows.put(i,holder);
        ViewCompat.setElevation(holder.highlightMainView, 10f);
        holder.highlightTitle.setText(hView.highlightTitle);
        holder.highlightDescription.setText(hView.highlightDescription);
        holder.highlightSource.setText(hView.highlightSource);
        holder.highlightImage.setImageUrl(hView.backgroundImageURL,RSApplication.getInstance().getImageLoader());
        holder.highlightSourceImage.setImageUrl(hView.highlightSourceImageURL,RSApplication.getInstance().getImageLoader());
        holder.highlightImage.setTag(hView);
        holder.highlightImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                RSHighlightView hv = (RSHighlightView) view.getTag();

                // Finds the holder whose overlay and response objects handle this tap's fetch.
                ItemRowHolder hr = rows.get(hv.highlightIndex);

                // 0 = coupon, 1 = local store, 2 = national store, 3 = event
                if(hv.highlightType == 0){
                    hr.highlightLoadingView.setVisibility(View.VISIBLE);
                    hr.loadCoupon(hv.highlightTypeId);
                }else if(hv.highlightType == 1){
                    // Only the id, name and thumbnail are filled from the highlight; all other
                    // store fields keep their defaults for the opened screen to use or load.
                    RSStore selectedStore = new RSStore();
                    selectedStore.storeId = hv.highlightTypeId;
                    selectedStore.storeName = hv.highlightSource;
                    selectedStore.storeThumbImageURL = hv.highlightSourceImageURL;
                    // Type 1 opens the expanded store screen and type 2 the standard one; any type
                    // other than 0 to 3 does nothing.
                    Intent storeIntent = new Intent(mContext, RSStoreExpandedActivity.class);
                    storeIntent.putExtra("store", selectedStore);
                    ((Activity) mContext).startActivity(storeIntent);
                }else if(hv.highlightType == 2){
                    RSStore selectedStore = new RSStore();
                    selectedStore.storeId = hv.highlightTypeId;
                    selectedStore.storeName = hv.highlightSource;
                    selectedStore.storeThumbImageURL = hv.highlightSourceImageURL;
                    Intent storeIntent = new Intent(mContext, RSStoreActivity.class);
                    storeIntent.putExtra("store", selectedStore);
                    ((Activity) mContext).startActivity(storeIntent);
                }else if(hv.highlightType == 3){
                    hr.highlightLoadingView.setVisibility(View.VISIBLE);
                    hr.loadEvent(hv.highlightTypeId);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder implements RSResponseCouponI, RSResponseEventI{

        protected RSNetworkImageView highlightImage;
        protected RSNetworkImageView highlightSourceImage;
        protected TextView highlightTitle;
        protected TextView highlightDescription;
        protected TextView highlightSource;
        public FrameLayout highlightMainView;
        public FrameLayout highlightLoadingView;
        public ProgressBar highlightLoadingProgress;

        /**
         * Each holder owns its response objects, so an answer from the API reaches the card that
         * asked for it.
         */
        public RSResponseCoupon couponResponse;
        public RSResponseEvent eventResponse;

        public ItemRowHolder(View view) {
            super(view);
            this.highlightImage = view.findViewById(R.id.highlightImage);
            this.highlightSourceImage = view.findViewById(R.id.highlightImageSource);

            this.highlightTitle = view.findViewById(R.id.highlightTitle);
            this.highlightDescription = view.findViewById(R.id.highlightDescription);
            this.highlightSource = view.findViewById(R.id.highlightSource);
            this.highlightMainView = view.findViewById(R.id.highlightMainView);
            this.highlightLoadingView = view.findViewById(R.id.highlight_loading);
            this.highlightLoadingProgress = view.findViewById(R.id.initial_load_highlight);
            this.couponResponse = new RSResponseCoupon(this);
            this.eventResponse = new RSResponseEvent(this);

            // The spinner is tinted with the app's primary color; any failure is swallowed,
            // leaving the spinner in its default color.
            try {
                this.highlightLoadingProgress.getIndeterminateDrawable().setColorFilter(RSApplication.getPrimaryColorStd(), PorterDuff.Mode.SRC_ATOP);
            }catch(Exception ex){}
        }

        public void loadCoupon(String couponId){
            this.highlightLoadingView.setVisibility(View.VISIBLE);
            // The request runs asynchronously; the overlay stays up until onCouponDetailCallback
            // or onAPIErrorCallback hides it.
            GarteFenAPI.getInstance().getCouponDetail(couponId,couponResponse);
        }

        public void loadEvent(String eventId){
            this.highlightLoadingView.setVisibility(View.VISIBLE);
            GarteFenAPI.getInstance().getFullEvent(eventId,eventResponse);
        }

        @Override
        public void onAddCouponCallback(Boolean success){}

        @Override
        public void onEventDetailCallback(RSEvent event){
            // The overlay is hidden before the event screen starts, so it is already gone when the
            // user comes back to this list.
            this.highlightLoadingView.setVisibility(View.GONE);
            Intent eventIntent = new Intent(mContext, RSEventActivity.class);
            eventIntent.putExtra("event", event);
            ((Activity) mContext).startActivity(eventIntent);
        }

        /**
         * A failed coupon or event load hides the loading overlay and shows the message.
         */
        @Override
        public void onAPIErrorCallback(String message){
            this.highlightLoadingView.setVisibility(View.GONE);
            // The toast uses the application instance as its context, so it does not depend on the
            // Activity context held in mContext.
            Toast.makeText(RSApplication.getInstance(), message, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onEventsCallback(RSHighlightStackedView events){}

        @Override
        public void onCouponsCallback(RSStackedView rsStackedView){}

        @Override
        public void onCouponDetailCallback(RSCoupon coupon){
            // The overlay is hidden before the fetched coupon is passed in the "coupon" extra to
            // the coupon detail screen.
            this.highlightLoadingView.setVisibility(View.GONE);
            Intent couponintent = new Intent(mContext, RSCouponDetailActivity.class);
            couponintent.putExtra("coupon", coupon);
            ((Activity) mContext).startActivity(couponintent);
        }

        @Override
        public void onCouponForStoreCallback(RSStackedView coupons){}

        @Override
        public void onShareURLCallback(String shareUrl){}


    }

}
