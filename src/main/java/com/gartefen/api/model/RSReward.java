/*
 * Describes a reward: its ids, title, expiry text and raw expiry, limitations, provider, action,
 * point values, and two redeem flags. Instances come from a parsed response map through the
 * inherited setters called by the static factories, or from a Parcel through CREATOR and the
 * private constructor. The Parcel layout is eight strings, then the two flags as ints, then three
 * ints. writeToParcel must keep that order in step with the constructor.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

/**
 * Represents a reward
 */
public class RSReward extends RSResponseBase implements Parcelable
{
    public String rewardId;
    public String rewardTitle;
    public String rewardExpiration;
    public String rewardLimitations;
    public String rewardProvidedBy;
    public String rewardAction;
    public String userRewardId;
    public String userRewardExpiration;
    public int pointSource;
    public int rewardExpirationRaw;
    public int rewardPoints;

    /**
     * These boxed flags start false because writeToParcel unboxes them, and a null here would
     * throw NullPointerException while parceling.
     */
    public Boolean userRewardRedeemed = false;
    public Boolean rewardCanBeRedeemed = false;

    public RSReward()
    {}

    /**
     * Reads follow the write order, not the declaration order: pointSource is declared before both
     * flags but is read after them.
     */
    private RSReward(Parcel parcel)
    {
        this.rewardId                = parcel.readString();
        this.rewardTitle             = parcel.readString();
        this.rewardExpiration        = parcel.readString();
        this.rewardLimitations       = parcel.readString();
        this.rewardProvidedBy        = parcel.readString();
        this.rewardAction            = parcel.readString();
        this.userRewardId            = parcel.readString();
        this.userRewardExpiration    = parcel.readString();
        // Any non-zero int becomes true, so a written 1 reads back as true and 0 as false.
        this.userRewardRedeemed      = (parcel.readInt() != 0) ? true : false;
        this.rewardCanBeRedeemed     = (parcel.readInt() != 0) ? true : false;
        this.pointSource             = parcel.readInt();
        this.rewardExpirationRaw     = parcel.readInt();
        this.rewardPoints            = parcel.readInt();
    }

    /**
     * Creates an instance initialized with the provided TreeMap.
     * @param data TreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSReward instanceFromDictionary(TreeMap<String,Object> data)
    {
        RSReward reward = new RSReward();
        setAttributesFromDictionary(data, reward);

        return(reward);
    }

    /**
     * Creates an instance initialized with the provided LinkedTreeMap.
     * @param data LinkedTreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSReward instanceFromLinkedDictionary(LinkedTreeMap<String,Object> data)
    {
        RSReward reward = new RSReward();
        setAttributesFromLinkedDictionary(data, reward);

        return(reward);
    }

    @Override
    public int describeContents()
    {
        return(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.rewardId);
        dest.writeString(this.rewardTitle);
        dest.writeString(this.rewardExpiration);
        dest.writeString(this.rewardLimitations);
        dest.writeString(this.rewardProvidedBy);
        dest.writeString(this.rewardAction);
        dest.writeString(this.userRewardId);
        dest.writeString(this.userRewardExpiration);

        // Flags travel as ints, 1 or 0; for example, userRewardRedeemed true with
        // rewardCanBeRedeemed false writes 1 then 0.
        dest.writeInt(this.userRewardRedeemed ? 1 : 0);
        dest.writeInt(this.rewardCanBeRedeemed ? 1 : 0);

        dest.writeInt(this.pointSource);
        dest.writeInt(this.rewardExpirationRaw);
        dest.writeInt(this.rewardPoints);
    }

    public static final Parcelable.Creator<RSReward> CREATOR = new Parcelable.Creator<RSReward>()
    {
        @Override
        public RSReward createFromParcel(Parcel source)
        {
            return new RSReward(source);
        }

        @Override
        public RSReward[] newArray(int size)
        {
            return new RSReward[size];
        }
    };
}
