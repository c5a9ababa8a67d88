/*
 * Holds one category from the API, with its id, counts and name forms all kept as strings. It can
 * be built from a TreeMap or a Gson LinkedTreeMap through the inherited setters. It is also
 * Parcelable, so it can be passed between Android components; writeToParcel and the private Parcel
 * constructor must write and read the five strings in the same order.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSCategory extends RSResponseBase implements Parcelable {
    public String categoryId;
    public String numberOfCoupons;
    public String numberOfStores;
    public String categoryName;
    public String categoryNameClean;


    public RSCategory() {

    }

    public static RSCategory instanceFromDictionary(TreeMap<String, Object> dictionary) {
        RSCategory obj = new RSCategory();
        RSCategory.setAttributesFromDictionary(dictionary, obj);
        return obj;
    }

    public static RSCategory instanceFromLinkedDictionary(LinkedTreeMap<String, Object> dictionary) {
        RSCategory obj = new RSCategory();
        RSCategory.setAttributesFromLinkedDictionary(dictionary, obj);
        return obj;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryId);
        dest.writeString(numberOfCoupons);
        dest.writeString(numberOfStores);
        dest.writeString(categoryName);
        dest.writeString(categoryNameClean);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must be added at
     * the same position in both methods.
     */
    private RSCategory(Parcel in) {
        categoryId = in.readString();
        numberOfCoupons = in.readString();
        numberOfStores = in.readString();
        categoryName = in.readString();
        categoryNameClean = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; it calls the private
     * constructor above.
     */
    public static final Parcelable.Creator<RSCategory> CREATOR =
            new Parcelable.Creator<RSCategory>() {
                @Override
                public RSCategory createFromParcel(Parcel source) {
                    return new RSCategory(source);
                }

                @Override
                public RSCategory[] newArray(int size) {
                    return new RSCategory[size];
                }
            };
}
