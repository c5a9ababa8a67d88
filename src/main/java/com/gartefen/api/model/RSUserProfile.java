/*
 * Model of a user's profile, built from a parsed response map and passed between Android
 * components as a Parcelable. All nine fields are Strings, including the dates, so the dictionary
 * helper copies each value's toString() and does no date parsing. writeToParcel and the private
 * Parcel constructor must stay in the same field order, since the values are read back by
 * position.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSUserProfile extends RSResponseBase implements Parcelable{

    public String userId;
    public String firstName;
    public String lastName;
    public String nickname;
    public String dateOfBirth;
    public String gender;
    public String imageUrl;
    public String creationDate;
    public String lastModifiedDate;


    /**
     * Keys without a matching declared field are skipped, so an unknown key leaves the profile
     * unchanged.
     */
    public static RSUserProfile instanceFromDictionary(TreeMap<String, Object> dictionary) {

        RSUserProfile model = new RSUserProfile();
        setAttributesFromDictionary(dictionary, model);
        return model;

    }

    public RSUserProfile(){

    }

    /*
    Parcelable Specific
    */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine strings in declaration order. A new field must go both here and in the
     * Parcel constructor at the same position, or every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.nickname);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.gender);
        dest.writeString(this.imageUrl);
        dest.writeString(this.creationDate);
        dest.writeString(this.lastModifiedDate);

    }

    private RSUserProfile(Parcel in){
        this.userId = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.nickname = in.readString();
        this.dateOfBirth = in.readString();
        this.gender = in.readString();
        this.imageUrl = in.readString();
        this.creationDate = in.readString();
        this.lastModifiedDate = in.readString();

    }

    public static final Parcelable.Creator<RSUserProfile> CREATOR = new Parcelable.Creator<RSUserProfile>() {
        public RSUserProfile createFromParcel(Parcel in) {
            return new RSUserProfile(in);
        }

        public RSUserProfile[] newArray(int size) {
            return new RSUserProfile[size];
        }
    };
}
