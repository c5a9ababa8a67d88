/*
 * Carries one review: an int value, the author name, the author link and the text. It is built
 * from a parsed response map by the inherited setters through either static factory. It is also
 * copied as a Parcelable, where writeToParcel and the private Parcel constructor share one fixed
 * field order that CREATOR uses.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSReview extends RSResponseBase implements Parcelable
{
    public int review;
    public String author;
    public String author_url;
    public String text;

    /**
     * Creates an instance initialized with the provided TreeMap.
     * @param data TreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSReview instanceFromDictionary(TreeMap<String,Object> data)
    {
        RSReview review = new RSReview();
        setAttributesFromDictionary(data, review);

        return(review);
    }

    /**
     * Creates an instance initialized with the provided LinkedTreeMap.
     * @param data LinkedTreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSReview instanceFromLinkedDictionary(LinkedTreeMap<String,Object> data)
    {
        RSReview review = new RSReview();
        setAttributesFromLinkedDictionary(data, review);

        return(review);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The int goes first, then the three strings; the Parcel constructor reads them back in
        // this same order, so a new field has to be appended in both places.
        dest.writeInt(this.review);
        dest.writeString(this.author);
        dest.writeString(this.author_url);
        dest.writeString(this.text);
    }

    public RSReview()
    {
    }
    private RSReview(Parcel parcel)
    {
        this.review             = parcel.readInt();
        this.author             = parcel.readString();
        this.author_url         = parcel.readString();
        this.text               = parcel.readString();

    }
    /**
     * The platform calls this to rebuild instances and arrays when unparceling; newArray returns
     * an array of nulls of the given size.
     */
    public static final Creator<RSReview> CREATOR = new Creator<RSReview>()
    {
        @Override
        public RSReview createFromParcel(Parcel source)
        {
            return new RSReview(source);
        }

        @Override
        public RSReview[] newArray(int size)
        {
            return new RSReview[size];
        }
    };
}
