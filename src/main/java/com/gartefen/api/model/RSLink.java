/*
 * Holds a store link as a URL string and a type string. The static factories build it from parsed
 * maps through helpers inherited from RSResponseBase, and it passes between Android components as
 * a Parcel. writeToParcel writes storeLinkURL and then storeLinkType, and the private constructor
 * reads them back in that order.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSLink extends RSResponseBase implements Parcelable {

    // constants
    public static final int LINK_WEBSITE = 0;
    public static final int LINK_FACEBOOK = 1;
    public static final int LINK_TWITTER = 2;
    public static final int LINK_YELP = 3;
    public static final int LINK_FOURSQUARE = 4;
    public static final int LINK_INSTAGRAM = 5;
    public static final int LINK_SNAPCHAT = 6;

    // attributes
    public String storeLinkURL;
    public String storeLinkType;

    public RSLink() {

    }

    public static RSLink instanceFromDictionary(TreeMap<String, Object> treeMap) {

        RSLink link = new RSLink();
        setAttributesFromDictionary(treeMap, link);

        return link;
    }

    public static RSLink instanceFromLinkedDictionary(LinkedTreeMap<String, Object> treeMap) {

        RSLink link = new RSLink();
        setAttributesFromLinkedDictionary(treeMap, link);

        return link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.storeLinkURL);
        dest.writeString(this.storeLinkType);
    }

    /**
     * Android reads this CREATOR field to rebuild RSLink objects from a parcel, calling the
     * private constructor for each one, and to allocate arrays of the requested size.
     */
    public static final Creator<RSLink> CREATOR = new Creator<RSLink>() {

        @Override
        public RSLink createFromParcel(Parcel source) {

            return new RSLink(source);
        }

        @Override
        public RSLink[] newArray(int size) {

            return new RSLink[size];
        }
    };

    private RSLink(Parcel in) {

        this.storeLinkURL = in.readString();
        this.storeLinkType = in.readString();
    }
}
