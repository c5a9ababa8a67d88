/*
 * Holds one photo's index, type, pixel size, aspect ratio text and type id. It is filled from a
 * parsed response map through the inherited attribute setters, or rebuilt from an Android Parcel.
 * The two static factories create an empty instance and hand it to the base class to populate.
 * writeToParcel and the private Parcel constructor must use the same field order, which CREATOR
 * relies on when the platform unparcels an instance.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSPhoto extends RSResponseBase implements Parcelable
{
    public int index;
    public int photoType;
    public int width;
    public int height;
    public String aspectRatio;
    public String photoTypeId;

    /**
     * Creates an instance initialized with the provided TreeMap.
     * @param data TreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSPhoto instanceFromDictionary(TreeMap<String,Object> data)
    {
        final RSPhoto photo = new RSPhoto();
        setAttributesFromDictionary(data, photo);

        return(photo);
    }

    /**
     * Creates an instance initialized with the provided LinkedTreeMap.
     * @param data LinkedTreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSPhoto instanceFromLinkedDictionary(LinkedTreeMap<String,Object> data)
    {
        RSPhoto photo = new RSPhoto();
        setAttributesFromLinkedDictionary(data, photo);

        return(photo);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Parcel order is index, width, height, aspectRatio, photoTypeId, photoType, which is not
        // the declaration order; photoType goes last even though it is declared second.
        dest.writeInt(this.index);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.aspectRatio);
        dest.writeString(this.photoTypeId);
        dest.writeInt(this.photoType);
    }

    public RSPhoto()
    {
    }

    private RSPhoto(Parcel parcel)
    {
        // Reads mirror writeToParcel exactly; swapping two int reads would silently exchange
        // values, for example width and height.
        this.index       = parcel.readInt();
        this.width       = parcel.readInt();
        this.height      = parcel.readInt();
        this.aspectRatio = parcel.readString();
        this.photoTypeId = parcel.readString();
        this.photoType   = parcel.readInt();
    }

    public static final Parcelable.Creator<RSPhoto> CREATOR = new Parcelable.Creator<RSPhoto>()
    {
        @Override
        public RSPhoto createFromParcel(Parcel source)
        {
            return new RSPhoto(source);
        }

        @Override
        public RSPhoto[] newArray(int size)
        {
            return new RSPhoto[size];
        }
    };
}
