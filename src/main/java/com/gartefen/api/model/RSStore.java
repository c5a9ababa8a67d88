/*
 * Represents a store as returned by the API: ids, counts kept as strings, category and name text,
 * image URLs, options, four boolean flags, and human-readable distance and duration. Instances are
 * filled from a parsed response map via the inherited setters in the static factories. They can
 * also be restored from a Parcel by CREATOR, whose private constructor delegates to readParcel.
 * writeToParcel and readParcel must list fields in the same order, and RSStoreExpanded writes its
 * own longer layout instead of reusing these.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

/**
 * A store is essentially a list of various data points attributed to a store
 */
public class RSStore extends RSResponseBase implements Parcelable
{
    public String  storeId;
    /**
     * Counts arrive as strings, possibly with a trailing ".0", as handled in
     * getNumberOfUserRewards.
     */
    public String  numberOfCoupons;
    public String  numberOfRewards;
    public String  numberOfUserRewards;
    public String  storeCategoryName;
    public String  storeSubCategoryName;
    public String  storeName;
    public String  storeNameClean;
    public String  storeDescription;
    public String  storeThumbImageURL;
    public String  storeBannerURL;
    public String storeOptions;

    /**
     * These boxed flags default to false because writeToParcel unboxes them and would throw
     * NullPointerException on null.
     */
    public Boolean storeFavorite      = false;
    public Boolean storeIsLocal       = false;
    public Boolean storeHasRewards    = false;
    public Boolean hasDistance        = false;

    public String distanceHumanReadable;
    public String durationHumanReadable;



    /**
     * A null field throws NullPointerException, and text that is still not an integer after the
     * replacement, such as "3.5", throws NumberFormatException.
     */
    public int getNumberOfUserRewards ()
    {
        // Strips the ".0" from a number that comes as "3.0"
        return Integer.parseInt(this.numberOfUserRewards.replace(".0",""));
    }

    /**
     * Creates an instance initialized with the provided TreeMap.
     * @param data TreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSStore instanceFromDictionary(TreeMap<String,Object> data)
    {
        RSStore store = new RSStore();
        setAttributesFromDictionary(data, store);
        return(store);
    }

    /**
     * Creates an instance initialized with the provided LinkedTreeMap.
     * @param data LinkedTreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSStore instanceFromLinkedDictionary(LinkedTreeMap<String,Object> data)
    {
        RSStore store = new RSStore();
        setAttributesFromLinkedDictionary(data, store);
        return(store);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.storeId);
        dest.writeString(this.numberOfCoupons);
        dest.writeString(this.numberOfRewards);
        dest.writeString(this.numberOfUserRewards);
        dest.writeString(this.storeCategoryName);
        dest.writeString(this.storeSubCategoryName);
        dest.writeString(this.storeName);
        dest.writeString(this.storeNameClean);
        dest.writeString(this.storeDescription);
        dest.writeString(this.storeThumbImageURL);
        dest.writeString(this.storeBannerURL);
        dest.writeInt(this.storeFavorite ? 1 : 0);
        dest.writeInt(this.storeIsLocal ? 1 : 0);
        dest.writeInt(this.storeHasRewards ? 1 : 0);
        dest.writeInt(this.hasDistance ? 1 : 0);
        // The thumbnail URL is written a second time here, and readParcel reads a matching second
        // string into the same field; this slot must stay so the two layouts line up.
        dest.writeString(this.storeThumbImageURL);
        dest.writeString(this.distanceHumanReadable);
        dest.writeString(this.durationHumanReadable);
        dest.writeString(this.storeOptions);
    }

    public RSStore()
    {
    }
    private RSStore(Parcel parcel)
    {
        this.readParcel(parcel);
    }

    /**
     * Being public, it can also refill an existing instance. Its read sequence mirrors
     * writeToParcel field by field. Reading an RSStoreExpanded parcel with it would misalign after
     * the four flags, because that layout differs.
     */
    public void readParcel(Parcel parcel){

        this.storeId                 = parcel.readString();
        this.numberOfCoupons         = parcel.readString();
        this.numberOfRewards         = parcel.readString();
        this.numberOfUserRewards     = parcel.readString();
        this.storeCategoryName       = parcel.readString();
        this.storeSubCategoryName    = parcel.readString();
        this.storeName               = parcel.readString();
        this.storeNameClean          = parcel.readString();
        this.storeDescription        = parcel.readString();
        this.storeThumbImageURL      = parcel.readString();
        this.storeBannerURL          = parcel.readString();
        // Each flag is true when the stored int is non-zero.
        this.storeFavorite           = (parcel.readInt() != 0) ? true : false;
        this.storeIsLocal            = (parcel.readInt() != 0) ? true : false;
        this.storeHasRewards         = (parcel.readInt() != 0) ? true : false;
        this.hasDistance             = (parcel.readInt() != 0) ? true : false;
        this.storeThumbImageURL      = parcel.readString();
        this.distanceHumanReadable   = parcel.readString();
        this.durationHumanReadable   = parcel.readString();
        this.storeOptions = parcel.readString();

    }

    /**
     * The platform calls createFromParcel through this field to restore a store.
     */
    public static final Creator<RSStore> CREATOR = new Creator<RSStore>()
    {
        @Override
        public RSStore createFromParcel(Parcel source)
        {
            return new RSStore(source);
        }

        @Override
        public RSStore[] newArray(int size)
        {
            return new RSStore[size];
        }
    };
}
