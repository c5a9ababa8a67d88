/*
 * Holds one store's opening hours. The model is filled from a parsed response map by reflection
 * through the RSResponseBase helpers, then passed between Android components as a Parcelable. The
 * two factory methods differ only in the map type they accept and the helper they call.
 * writeToParcel and the private Parcel constructor must keep the same field order, because a
 * Parcel carries no field names and values are read back by position.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSStoreHours extends RSResponseBase implements  Parcelable{

    public int openDay;
    public Boolean isToday;
    public Boolean isOpenToday;
    public Boolean isOpenNow;
    public String openTime;
    public String closeTime;
    public int closeDay;
    public String humanReadableTime;


    /**
     * These defaults stay when the map omits a key: not today, but open today and open now.
     */
    public RSStoreHours(){
        isToday = false;
        isOpenToday = true;
        isOpenNow = true;
    }


    public static RSStoreHours instanceFromDictionary(TreeMap<String, Object> dictionary) {

        RSStoreHours model = new RSStoreHours();
        setAttributesFromDictionary(dictionary, model);
        return model;

    }
    public static RSStoreHours instanceFromLinkedDictionary(LinkedTreeMap<String, Object> dictionary) {
        RSStoreHours model = new RSStoreHours();
        setAttributesFromLinkedDictionary(dictionary, model);
        return model;

    }

    /*
    Parcelable Specific
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0. The ternaries unbox each Boolean field, so the field must be
     * non-null when written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(openDay);
        dest.writeInt(isToday ? 1 : 0);
        dest.writeInt(isOpenToday ? 1 : 0);
        dest.writeInt(isOpenNow ? 1 : 0);
        dest.writeString(openTime);
        dest.writeString(closeTime);
        dest.writeInt(closeDay);
        dest.writeString(humanReadableTime);
    }

    private RSStoreHours(Parcel in){
        this.openDay = in.readInt();
        this.isToday = in.readInt() != 0;
        this.isOpenToday = in.readInt() != 0;
        this.isOpenNow = in.readInt() != 0;
        this.openTime = in.readString();
        this.closeTime = in.readString();
        this.closeDay = in.readInt();
        this.humanReadableTime = in.readString();
    }

    public static final Parcelable.Creator<RSStoreHours> CREATOR = new Parcelable.Creator<RSStoreHours>() {
        public RSStoreHours createFromParcel(Parcel in) {
            return new RSStoreHours(in);
        }

        public RSStoreHours[] newArray(int size) {
            return new RSStoreHours[size];
        }
    };
}
