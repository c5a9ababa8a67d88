/*
 * Shows the favorite stores as a row of tiles, where a store named "more" (compared without case)
 * becomes a tile that opens the favorites screen. Every other store shows its thumbnail and a
 * coupon-count badge, and a tap opens the expanded store screen for local stores or the standard
 * store screen otherwise. Each holder loads its thumbnail through the network image view with the
 * tag "favorite" and its own callback; completeImageLoad then recolors the badge from the image's
 * dominant palette swatch. The context must be an Activity, because the click handlers cast it to
 * start screens.
 */
package com.gartefen.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.R;
import com.gartefen.api.RSNetworkImageView;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.response.RSResponseImage;
import com.gartefen.api.response.RSResponseImageI;
import com.gartefen.view.RSApplication;
import com.gartefen.view.RSFavoritesActivity;
import com.gartefen.view.RSStoreActivity;
import com.gartefen.view.RSStoreExpandedActivity;

import java.util.ArrayList;

public class RSHighlightFavoriteDataAdapter extends RecyclerView.Adapter<RSHighlightFavoriteDataAdapter.ItemRowHolder>{

    /**
     * The list is held as passed in, and a null list gives a count of 0.
     */
    private ArrayList<RSStore> dataList;


    private Context mContext;

    public RSHighlightFavoriteDataAdapter(Context context, ArrayList<RSStore> dataList) {
        this.dataList = dataList;
        mContext = context;
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the parent's layout parameters are not applied to the
        // tile's root view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rs_adapter_highlight_favorites_view, null);


        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, final int i) {

        final RSStore store = dataList.get(i);
        // The "more" entry is a marker row, not a real store: only its more-image and description
        // are shown, and it has no thumbnail or badge.
        if(store.storeName.equalsIgnoreCase("more")){
            holder.favoriteImageMore.setVisibility(View.VISIBLE);
            holder.favoriteImageDescribe.setVisibility(View.VISIBLE);
            holder.favoriteImage.setVisibility(View.GONE);
            holder.favoriteImageBadge.setVisibility(View.GONE);

            holder.favoriteBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent favoritesIntent = new Intent(mContext,RSFavoritesActivity.class);
                    ((Activity) mContext).startActivity(favoritesIntent);



                }
            });


        }else{

            holder.favoriteImageMore.setVisibility(View.GONE);
            holder.favoriteImageDescribe.setVisibility(View.GONE);
            holder.favoriteImage.setVisibility(View.VISIBLE);
            // A holder once bound as the "more" tile keeps no favorites link on its background.
            holder.favoriteBackground.setOnClickListener(null);

            // The badge shows only a nonzero, non-empty count: "3" shows "3", while "0" or ""
            // hides it.
            if(!store.numberOfCoupons.equalsIgnoreCase("0") && !store.numberOfCoupons.isEmpty()){
                holder.favoriteImageBadge.setVisibility(View.VISIBLE);
                holder.favoriteImageBadge.setText(store.numberOfCoupons);
            }else {

                holder.favoriteImageBadge.setVisibility(View.GONE);
            }

            // Resetting to the square placeholder before loading stops a recycled tile from
            // showing the previous store's thumbnail until the new one arrives.
            holder.favoriteImage.setImageResource(R.drawable.square);
            holder.loadImageFromURL(store.storeThumbImageURL);
            // The click handler reads the store back from this tag at tap time rather than from
            // the bound variable.
            holder.favoriteImage.setTag(store);

            holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    RSStore store = (RSStore) v.getTag();

                    Intent intent;
                    // Local stores open the expanded store screen and all others open the standard
                    // one, the same split the highlight adapter uses for store types 1 and 2.
                    if(store.storeIsLocal){
                        intent = new Intent(mContext, RSStoreExpandedActivity.class);
                    }else{
                        intent = new Intent(mContext, RSStoreActivity.class);
                    }

                    // The whole store goes in the "store" extra, so RSStore must be a type that
                    // Intent.putExtra accepts.
                    intent.putExtra("store", store);
                    ((Activity) mContext).startActivity(intent);


                }
            });


        }

    }




    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder implements RSResponseImageI{

        protected RSNetworkImageView favoriteImage;
        protected TextView favoriteImageBadge;
        protected ImageView favoriteImageMore;
        protected TextView favoriteImageDescribe;
        protected FrameLayout favoriteBackground;
        protected RSResponseImage callbackImage;

        public ItemRowHolder(View view) {
            super(view);

            // Each holder has its own callback, so a load reports back to the tile that made it.
            callbackImage = new RSResponseImage(this);

            this.favoriteImage = view.findViewById(R.id.favorite_image);
            this.favoriteImageBadge = view.findViewById(R.id.favorite_image_badge);
            this.favoriteImageMore = view.findViewById(R.id.favorite_image_more);
            this.favoriteImageDescribe = view.findViewById(R.id.favorite_image_describe);

            this.favoriteBackground = view.findViewById(R.id.favorite_background);

        }

        public void loadImageFromURL(String url){

            // The "favorite" tag passed here is the value completeImageLoad checks before acting
            // on a result.
            this.favoriteImage.setImageUrl(url,RSApplication.getInstance().getImageLoader(),"favorite",callbackImage);

        }

        @Override
        public void completeImageLoad(Bitmap img,String tag){

            // Results with any other tag are ignored.
            if(tag.equalsIgnoreCase("favorite")) {
                favoriteImage.setImageBitmap(img);
                try {
                    Palette p = Palette.from(img).generate();
                    // getDominantSwatch returns null when the palette finds no swatch; the
                    // NullPointerException catch below then leaves the badge colors unchanged,
                    // though the bitmap is already set.
                    Palette.Swatch swatchMain = p.getDominantSwatch();

                    // OR-ing with 0xff000000 forces full opacity, so for example a
                    // half-transparent white 0x80FFFFFF becomes 0xFFFFFFFF.
                    int mainColor = (0xff000000 | swatchMain.getTitleTextColor());
                    favoriteImageBadge.setTextColor(mainColor);

                    // The badge background may be any of three drawable kinds, and each has its
                    // own color setter; backgrounds of any other kind keep their color.
                    Drawable d = favoriteImageBadge.getBackground();
                    if (d instanceof ShapeDrawable) {
                        // cast to 'ShapeDrawable'
                        ShapeDrawable shapeDrawable = (ShapeDrawable) d;
                        shapeDrawable.getPaint().setColor(swatchMain.getRgb());
                    } else if (d instanceof GradientDrawable) {
                        // cast to 'GradientDrawable'
                        GradientDrawable gradientDrawable = (GradientDrawable) d;
                        gradientDrawable.setColor(swatchMain.getRgb());
                    } else if (d instanceof ColorDrawable) {
                        ColorDrawable colorDrawable = (ColorDrawable) d;
                        colorDrawable.setColor(swatchMain.getRgb());
                    }
                } catch(NullPointerException ex){};

            }
        }

        /**
         * A failed load is ignored, so the tile keeps the square placeholder.
         */
        @Override
        public void onAPIErrorCallback(String message){}

    }

}
