/*
 * Extends the store with detail data: related lists, chat, today's hours, nearby location, visit
 * and point counters, rating, and check-in and sentiment flags. It is filled from a parsed
 * response map by the inherited setters through its own static factories, which hide the RSStore
 * ones so the result has the wider type. Its Parcel layout is its own: the base strings and four
 * flags, then four more flags, then distance, duration, the thumbnail URL and three extra strings.
 * writeToParcel writes this layout and the private constructor reads it back in the same order.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.TreeMap;

public class RSStoreExpanded extends RSStore implements Parcelable
{
    /**
     * The lists have no initial value, so they stay null unless the response map fills them.
     */
    public ArrayList<RSLocation>    locations;
    public ArrayList<RSCoupon>      coupons;
    public ArrayList<RSPhoto>       photos;
    public ArrayList<String>        keywords;
    public ArrayList<RSReward>      rewards;
    public ArrayList<RSStoreHours>  hours;
    public ArrayList<RSReview>      reviews;
    public ArrayList<RSLink>        links;
    public ArrayList<RSEvent>       events;

    /**
     * These boxed flags start false because writeToParcel unboxes them.
     */
    public Boolean messagesEnabled = false;

    public Boolean usesBeacons = false;
    public String storeMenuTitle;
    public String storeMenuLink;


    public Boolean hasCheckedInToday = false;
    public Boolean hasRecordedSentimentToday = false;
    public Boolean canCheckin = false;

    /**
     * The numeric detail values are doubles, so any conversion to a whole number truncates, as
     * getNumberOfVisits does.
     */
    public double numberOfPointsTillNexReward;
    public String lastStoreVisit;
    public double numberOfVisits;
    public double numberOfUserCheckins;
    public double rating;

    public String about;
    public String storeImageCoverURL;
    public String shareThirdPartyLinkId;

    public RSChat chat;
    public RSStoreHours todaysHours;

    public double numberOfPoints;
    public RSLocation nearbyLocation;

    public String getNumberOfVisits()
    {
        // The cast drops the fraction, so 4.0 returns "4" and 4.9 also returns "4".
        return Integer.toString((int) this.numberOfVisits);
    }
    /**
     * Creates an instance initialized with the provided TreeMap.
     * @param data TreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSStoreExpanded instanceFromDictionary(TreeMap<String,Object> data)
    {
        RSStoreExpanded storeExpanded = new RSStoreExpanded();
        setAttributesFromDictionary(data, storeExpanded);
        return(storeExpanded);
    }

    /**
     * Creates an instance initialized with the provided LinkedTreeMap.
     * @param data LinkedTreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSStoreExpanded instanceFromLinkedDictionary(LinkedTreeMap<String,Object> data)
    {
        RSStoreExpanded store = new RSStoreExpanded();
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
        // Only strings and flags go into the parcel. The lists, chat, hours, location, doubles,
        // menu fields, usesBeacons and storeOptions are not written, so a copy rebuilt by CREATOR
        // has them null, false or 0.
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
        dest.writeInt  (this.storeFavorite ? 1 : 0);
        dest.writeInt  (this.storeIsLocal ? 1 : 0);
        dest.writeInt  (this.storeHasRewards ? 1 : 0);
        dest.writeInt  (this.hasDistance ? 1 : 0);

        // These four flags sit between the base flags and the distance strings, which is why this
        // class cannot reuse RSStore.readParcel.
        dest.writeInt  (this.messagesEnabled ? 1 : 0);
        dest.writeInt  (this.canCheckin ? 1 : 0);
        dest.writeInt  (this.hasCheckedInToday ? 1 : 0);
        dest.writeInt  (this.hasRecordedSentimentToday ? 1 : 0);

        dest.writeString(this.distanceHumanReadable);
        dest.writeString(this.durationHumanReadable);
        dest.writeString(this.storeThumbImageURL);

        dest.writeString(this.about);
        dest.writeString(this.storeImageCoverURL);
        dest.writeString(this.shareThirdPartyLinkId);
    }

    public RSStoreExpanded()
    {
        super();
    }
    /**
     * The implicit super() first runs the public RSStore constructor and the field initializers;
     * then every parcelled field is overwritten in write order.
     */
    private RSStoreExpanded(Parcel parcel)
    {
        this.storeId                      = parcel.readString();
        this.numberOfCoupons              = parcel.readString();
        this.numberOfRewards              = parcel.readString();
        this.numberOfUserRewards          = parcel.readString();
        this.storeCategoryName            = parcel.readString();
        this.storeSubCategoryName         = parcel.readString();
        this.storeName                    = parcel.readString();
        this.storeNameClean               = parcel.readString();
        this.storeDescription             = parcel.readString();
        this.storeThumbImageURL           = parcel.readString();
        this.storeBannerURL               = parcel.readString();
        this.storeFavorite                = (parcel.readInt() != 0) ? true : false;
        this.storeIsLocal                 = (parcel.readInt() != 0) ? true : false;
        this.storeHasRewards              = (parcel.readInt() != 0) ? true : false;
        this.hasDistance                  = (parcel.readInt() != 0) ? true : false;

        // Non-zero ints restore as true, and the order must match the writes: messagesEnabled,
        // canCheckin, hasCheckedInToday, hasRecordedSentimentToday.
        this.messagesEnabled              = (parcel.readInt() != 0) ? true : false;
        this.canCheckin                   = (parcel.readInt() != 0) ? true : false;
        this.hasCheckedInToday            = (parcel.readInt() != 0) ? true : false;
        this.hasRecordedSentimentToday    = (parcel.readInt() != 0) ? true : false;

        this.distanceHumanReadable        = parcel.readString();
        this.durationHumanReadable        = parcel.readString();
        this.storeThumbImageURL           = parcel.readString();

        this.about                        = parcel.readString();
        this.storeImageCoverURL           = parcel.readString();
        this.shareThirdPartyLinkId        = parcel.readString();
    }

    /**
     * Hides the inherited CREATOR, so the platform, which looks up this field on the concrete
     * class, rebuilds an RSStoreExpanded with this layout.
     */
    public static final Creator<RSStoreExpanded> CREATOR = new Creator<RSStoreExpanded>()
    {
        @Override
        public RSStoreExpanded createFromParcel(Parcel source)
        {
            return new RSStoreExpanded(source);
        }

        @Override
        public RSStoreExpanded[] newArray(int size)
        {
            return new RSStoreExpanded[size];
        }
    };
}
