package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

/**
 * Message totals that can cross a Parcel boundary. writeToParcel and the Parcel constructor must
 * handle the fields in the same order: messages, then messagesUnread.
 */
public class RSMessageCount extends RSResponseBase implements Parcelable
{
    public int messages;
    public int messagesUnread;

    /**
     * Creates an instance initialized with the provided TreeMap.
     * @param data TreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSMessageCount instanceFromDictionary(TreeMap<String,Object> data)
    {
        RSMessageCount count = new RSMessageCount();
        setAttributesFromDictionary(data, count);

        return(count);
    }

    /**
     * Creates an instance initialized with the provided LinkedTreeMap.
     * @param data LinkedTreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSMessageCount instanceFromLinkedDictionary(LinkedTreeMap<String,Object> data)
    {
        RSMessageCount count = new RSMessageCount();
        setAttributesFromLinkedDictionary(data, count);

        return(count);
    }



    @Override
    public int describeContents()
    {
        // Nothing here writes file descriptors, so no content flags are reported.
        return(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.messages);
        dest.writeInt(this.messagesUnread);
    }

    /**
     * The factories need this public no-argument constructor. The Parcel constructor stays
     * private, so only CREATOR rebuilds an instance from a Parcel.
     */
    public RSMessageCount(){}

    private RSMessageCount(Parcel parcel)
    {
        this.messages       = parcel.readInt();
        this.messagesUnread = parcel.readInt();
    }

    public static final Parcelable.Creator<RSMessageCount> CREATOR = new Parcelable.Creator<RSMessageCount>() {
        @Override
        public RSMessageCount createFromParcel(Parcel source)
        {
            return new RSMessageCount(source);
        }

        @Override
        public RSMessageCount[] newArray(int size)
        {
            return new RSMessageCount[size];
        }
    };
}
