/*
 * Holds the result of a check-in as public fields and moves it in two ways. The static factories
 * build one from a parsed map through helpers inherited from RSResponseBase. The Parcelable
 * methods flatten it into an Android Parcel and rebuild it through CREATOR. The private Parcel
 * constructor must read values in exactly the order writeToParcel writes them: three strings, then
 * four booleans each stored as an int.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSCheckin extends RSResponseBase implements Parcelable {

    // attributes
    public String answerTitle;
    public String answerMessage;
    public String userQRCode;
    public Boolean canRedeem;
    public Boolean hasCheckedInToday;
    public Boolean hasNewReward;
    public Boolean useQRCodeOnly;

    public RSCheckin() {

    }

    /**
     * Creates an empty instance, hands it with the TreeMap to the inherited helper and returns
     * that same instance; the LinkedTreeMap variant below does the same with the other helper.
     */
    public static RSCheckin instanceFromDictionary(TreeMap<String, Object> treeMap) {

        RSCheckin checkin = new RSCheckin();
        setAttributesFromDictionary(treeMap, checkin);

        return checkin;
    }

    public static RSCheckin instanceFromLinkedDictionary(LinkedTreeMap<String, Object> treeMap) {

        RSCheckin checkin = new RSCheckin();
        setAttributesFromLinkedDictionary(treeMap, checkin);

        return checkin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.answerTitle);
        dest.writeString(this.answerMessage);
        dest.writeString(this.userQRCode);
        // Each Boolean is written as 1 for true and 0 for false; the constructor turns it back
        // with != 0, so 1 becomes true again.
        dest.writeInt(this.canRedeem ? 1 : 0);
        dest.writeInt(this.hasCheckedInToday ? 1 : 0);
        dest.writeInt(this.hasNewReward ? 1 : 0);
        dest.writeInt(this.useQRCodeOnly ? 1 : 0);
    }

    public static final Creator<RSCheckin> CREATOR = new Creator<RSCheckin>() {

        @Override
        public RSCheckin createFromParcel(Parcel source) {

            return new RSCheckin(source);
        }

        @Override
        public RSCheckin[] newArray(int size) {

            return new RSCheckin[size];
        }
    };
    private RSCheckin(Parcel in) {

        this.answerTitle = in.readString();
        this.answerMessage = in.readString();
        this.userQRCode = in.readString();
        this.canRedeem = in.readInt() != 0;
        this.hasCheckedInToday= in.readInt() != 0;
        this.hasNewReward = in.readInt() != 0;
        this.useQRCodeOnly = in.readInt() != 0;
    }
}
