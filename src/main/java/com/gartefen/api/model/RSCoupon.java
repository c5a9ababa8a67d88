/*
 * Carries one coupon together with its store's details as public fields. The static factories
 * build it from a parsed map, and it can also be rebuilt from an Android Parcel. The factories
 * create a blank instance and pass it with the map to a helper inherited from RSResponseBase.
 * writeToParcel and the private Parcel constructor form a matched pair: writing runs through
 * seventeen strings, four ints and nine booleans in a fixed order that differs from the field
 * declarations, and reading must follow the same sequence or every later value lands in the wrong
 * field.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.Date;
import java.util.TreeMap;

public class RSCoupon extends RSResponseBase implements Parcelable {

    // attributes
    public String couponId;
    public String couponTitle;
    public String couponLimitation;
    public String couponCode;
    public String couponCodeOnline;
    public String couponExpirationDate;
    public String couponCreationDate;
    public Date couponExpirationDateRaw;
    public String couponImageURL;
    public String couponOriginalImageURL;
    public String couponBarcodeImageURL;
    public int couponRedemption;
    public int storeCoupons;
    public String storeName;
    public String storeImageURL;
    public String storeId;
    public String storeCategoryName;
    public String storeOnlineURL;
    public String couponOnlineURL;
    public String shopOnlineTitle;
    public int distance;
    /**
     * These flags start as false rather than null, so a map that omits one of these keys still
     * leaves a value that writeToParcel can unbox.
     */
    public Boolean isStoreFavorite = false;
    public Boolean isAdvertisement = false;
    public Boolean isFavorite = false;
    public Boolean isOneTimeUse = false;
    public Boolean isStoreLocal = false;
    public Boolean isUserCoupon = false;
    public Boolean isStoreRewardProgram = false;
    public Boolean canShopOnline = false;
    public Boolean isTrending = false;
    /**
     * Like the other int fields it starts at 0 before a factory fills it; in the parcel it travels
     * as the second int, right after distance.
     */
    public int couponFormat;

    public RSCoupon() {

    }

    /**
     * Returns a new coupon after the inherited helper has read the TreeMap into it; the
     * LinkedTreeMap variant below does the same for the map type Gson produces when it parses JSON
     * objects.
     */
    public static RSCoupon instanceFromDictionary(TreeMap<String, Object> treeMap) {

        RSCoupon coupon = new RSCoupon();
        setAttributesFromDictionary(treeMap, coupon);

        return coupon;
    }

    public static RSCoupon instanceFromLinkedDictionary(LinkedTreeMap<String, Object> treeMap) {

        RSCoupon coupon = new RSCoupon();
        setAttributesFromLinkedDictionary(treeMap, coupon);

        return coupon;
    }

    /**
     * Returns 0 because the parcel holds only strings and numbers, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Strings start with couponId and end with shopOnlineTitle, and the URL fields come before
        // the two date strings; inserting a field means adding it at the same position here and in
        // the private constructor.
        dest.writeString(this.couponId);
        dest.writeString(this.couponTitle);
        dest.writeString(this.couponLimitation);
        dest.writeString(this.couponCode);
        dest.writeString(this.couponCodeOnline);
        dest.writeString(this.couponImageURL);
        dest.writeString(this.couponOriginalImageURL);
        dest.writeString(this.couponBarcodeImageURL);
        dest.writeString(this.couponExpirationDate);
        dest.writeString(this.couponCreationDate);
        dest.writeString(this.storeId);
        dest.writeString(this.storeName);
        dest.writeString(this.storeImageURL);
        dest.writeString(this.storeCategoryName);
        dest.writeString(this.storeOnlineURL);
        dest.writeString(this.couponOnlineURL);
        dest.writeString(this.shopOnlineTitle);
        dest.writeInt(this.distance);
        dest.writeInt(this.couponFormat);
        dest.writeInt(this.couponRedemption);
        dest.writeInt(this.storeCoupons);
        // Booleans go out as 1 or 0 and come back as true for any nonzero int.
        dest.writeInt(this.isStoreFavorite ? 1 : 0);
        dest.writeInt(this.isAdvertisement ? 1 : 0);
        dest.writeInt(this.isFavorite ? 1 : 0);
        dest.writeInt(this.isOneTimeUse ? 1 : 0);
        dest.writeInt(this.isStoreLocal ? 1 : 0);
        dest.writeInt(this.isUserCoupon ? 1 : 0);
        dest.writeInt(this.isStoreRewardProgram ? 1 : 0);
        dest.writeInt(this.canShopOnline ? 1 : 0);
        dest.writeInt(this.isTrending ? 1 : 0);
    }

    /**
     * Android looks up this public static CREATOR field to rebuild RSCoupon objects and arrays
     * from a parcel.
     */
    public static final Creator<RSCoupon> CREATOR = new Creator<RSCoupon>() {

        @Override
        public RSCoupon createFromParcel(Parcel source) {

            return new RSCoupon(source);
        }

        @Override
        public RSCoupon[] newArray(int size) {

            return new RSCoupon[size];
        }
    };
    private RSCoupon(Parcel in) {

        this.couponId = in.readString();
        this.couponTitle = in.readString();
        this.couponLimitation = in.readString();
        this.couponCode = in.readString();
        this.couponCodeOnline = in.readString();
        this.couponImageURL = in.readString();
        this.couponOriginalImageURL = in.readString();
        this.couponBarcodeImageURL = in.readString();
        this.couponExpirationDate = in.readString();
        this.couponCreationDate = in.readString();
        this.storeId = in.readString();
        this.storeName = in.readString();
        this.storeImageURL = in.readString();
        this.storeCategoryName = in.readString();
        this.storeOnlineURL = in.readString();
        this.couponOnlineURL = in.readString();
        this.shopOnlineTitle = in.readString();
        this.distance = in.readInt();
        this.couponFormat = in.readInt();
        this.couponRedemption = in.readInt();
        this.storeCoupons = in.readInt();
        this.isStoreFavorite = in.readInt() != 0;
        this.isAdvertisement = in.readInt() != 0;
        this.isFavorite = in.readInt() != 0;
        this.isOneTimeUse = in.readInt() != 0;
        this.isStoreLocal = in.readInt() != 0;
        this.isUserCoupon = in.readInt() != 0;
        this.isStoreRewardProgram = in.readInt() != 0;
        this.canShopOnline = in.readInt() != 0;
        this.isTrending = in.readInt() != 0;
    }
}
