/*
 * Describes one highlight item. The static factories fill it from a parsed map through helpers
 * inherited from RSResponseBase, and it can also be rebuilt from an Android Parcel. The private
 * Parcel constructor delegates to the public readParcel, which reads highlightType first, then six
 * strings, then backgroundPreBlurred as an int, mirroring writeToParcel exactly.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSHighlightView extends RSResponseBase implements Parcelable {

    public static final Creator<RSHighlightView> CREATOR = new Creator<RSHighlightView>() {
        @Override
        public RSHighlightView createFromParcel(Parcel in) {
            return new RSHighlightView(in);
        }

        @Override
        public RSHighlightView[] newArray(int size) {
            return new RSHighlightView[size];
        }
    };
    public String highlightTypeId;
    public String highlightTitle;
    public String highlightDescription;
    public int highlightType;
    public int highlightIndex = 0;
    public String highlightSource;
    public String backgroundImageURL;
    public String highlightSourceImageURL;
    /**
     * Starts as true, so a new view counts as pre-blurred until a factory or readParcel sets it;
     * in the parcel it is written as 1 or 0.
     */
    public Boolean backgroundPreBlurred = true;

    public RSHighlightView() {

    }

    public static RSHighlightView instanceFromDictionary(TreeMap<String, Object> treeMap) {

        RSHighlightView highlight = new RSHighlightView();
        setAttributesFromDictionary(treeMap, highlight);

        return highlight;
    }

    public static RSHighlightView instanceFromLinkedDictionary(LinkedTreeMap<String, Object> treeMap) {

        RSHighlightView highlight = new RSHighlightView();
        setAttributesFromLinkedDictionary(treeMap, highlight);

        return highlight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // highlightType goes out first as an int, ahead of all the strings, and readParcel must
        // read it first as well.
        dest.writeInt(this.highlightType);
        dest.writeString(this.highlightTypeId);
        dest.writeString(this.highlightTitle);
        dest.writeString(this.highlightDescription);
        dest.writeString(this.highlightSource);
        dest.writeString(this.backgroundImageURL);
        dest.writeString(this.highlightSourceImageURL);
        dest.writeInt(this.backgroundPreBlurred ? 1: 0);
    }

    private RSHighlightView(Parcel in) {

        this.readParcel(in);
    }

    /**
     * Public so an existing view can be refilled from a parcel positioned at this data; it
     * overwrites the eight parceled fields in place.
     */
    public void readParcel(Parcel in) {

        this.highlightType = in.readInt();
        this.highlightTypeId = in.readString();
        this.highlightTitle = in.readString();
        this.highlightDescription = in.readString();
        this.highlightSource = in.readString();
        this.backgroundImageURL = in.readString();
        this.highlightSourceImageURL = in.readString();
        this.backgroundPreBlurred = in.readInt() != 0;
    }
}
