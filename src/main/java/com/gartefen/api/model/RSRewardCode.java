/*
 * Holds a reward code string with a flag telling whether it can be redeemed. It is populated from
 * a parsed response map by the inherited setters through its two factories, or rebuilt from a
 * Parcel. The Parcel holds the code string followed by the flag as an int, and the private
 * constructor reads them back in that order for CREATOR.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSRewardCode extends RSResponseBase implements Parcelable
{
    /**
     * False unless the response says otherwise; writeToParcel unboxes it.
     */
    public Boolean rewardCanBeRedeemed = false;
    public String rewardCode;


    /**
     * Creates an empty instance and lets the inherited setter fill it from the map; the
     * LinkedTreeMap variant below does the same for Gson's map type.
     */
    public static RSRewardCode instanceFromDictionary(TreeMap<String,Object> data)
    {
        RSRewardCode rewardCode = new RSRewardCode();
        setAttributesFromDictionary(data, rewardCode);

        return(rewardCode);
    }

    public static RSRewardCode instanceFromLinkedDictionary(LinkedTreeMap<String,Object> data)
    {
        RSRewardCode rewardCode = new RSRewardCode();
        setAttributesFromLinkedDictionary(data, rewardCode);

        return(rewardCode);
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.rewardCode);
        dest.writeInt(this.rewardCanBeRedeemed ? 1 : 0);
    }

    public RSRewardCode() {}
    private RSRewardCode(Parcel parcel)
    {
        this.rewardCode = parcel.readString();
        this.rewardCanBeRedeemed = (parcel.readInt() != 0) ? true : false;
    }

    public static final Creator<RSRewardCode> CREATOR = new Creator<RSRewardCode>()
    {
        @Override
        public RSRewardCode createFromParcel(Parcel source)
        {
            return new RSRewardCode(source);
        }

        @Override
        public RSRewardCode[] newArray(int size)
        {
            return new RSRewardCode[size];
        }
    };
}
