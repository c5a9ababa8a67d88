/*
 * Holds one location's address, phone and coordinates, plus optional distance and duration
 * figures, each paired with a readable string. The static factories build instances from parsed
 * maps by deferring to helpers inherited from RSResponseBase. Instances can also be rebuilt from
 * an Android Parcel via CREATOR. writeToParcel and the private constructor share one fixed order
 * mixing strings, doubles, longs and two booleans stored as ints, so both must change together.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSLocation extends RSResponseBase implements Parcelable {

    // attributes
    public String locationId;
    public String locationName;
    public String locationAddress;
    public String locationCity;
    public String locationState;
    public String locationZip;
    public String locationPhone;
    public double latitiude;
    public double longitude;
    /**
     * Distance and duration start at 0 with hasDistance and hasDuration false, so a fresh location
     * carries no route figures until those fields are filled.
     */
    public long distanceInMeters = 0;
    public String distanceHumanReadable;
    public long durationInSeconds = 0;
    public String durationHumanReadable;
    public Boolean hasDistance = false;
    public Boolean hasDuration = false;

    public RSLocation() {

    }

    /**
     * Returns the primitive field boxed as a Double, so the result is never null; an unset
     * coordinate comes back as 0.0.
     */
    public Double getLatitude() {

        return this.latitiude;
    }

    public Double getLongitude() {

        return this.longitude;
    }

    public static RSLocation instanceFromDictionary(TreeMap<String, Object> treeMap) {

        RSLocation location = new RSLocation();
        setAttributesFromDictionary(treeMap, location);

        return location;
    }

    public static RSLocation instanceFromLinkedDictionary(LinkedTreeMap<String, Object> treeMap) {

        RSLocation location = new RSLocation();
        setAttributesFromLinkedDictionary(treeMap, location);

        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.locationId);
        dest.writeString(this.locationName);
        dest.writeString(this.locationAddress);
        dest.writeString(this.locationCity);
        dest.writeString(this.locationState);
        dest.writeString(this.locationZip);
        // The two doubles sit between locationZip and locationPhone, and both readable strings
        // come before durationInSeconds; the constructor reads this same interleaving.
        dest.writeDouble(this.latitiude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.locationPhone);
        dest.writeLong(this.distanceInMeters);
        dest.writeString(this.distanceHumanReadable);
        dest.writeString(this.durationHumanReadable);
        dest.writeLong(this.durationInSeconds);
        // Flags go out as 1 or 0 and are read back as true for any nonzero int.
        dest.writeInt(this.hasDistance ? 1 : 0);
        dest.writeInt(this.hasDuration ? 1 : 0);
    }

    public static final Creator<RSLocation> CREATOR = new Creator<RSLocation>() {

        @Override
        public RSLocation createFromParcel(Parcel source) {

            return new RSLocation(source);
        }

        @Override
        public RSLocation[] newArray(int size) {

            return new RSLocation[size];
        }
    };

    private RSLocation(Parcel in) {

        this.locationId = in.readString();
        this.locationName = in.readString();
        this.locationAddress = in.readString();
        this.locationCity = in.readString();
        this.locationState = in.readString();
        this.locationZip = in.readString();
        this.latitiude = in.readDouble();
        this.longitude = in.readDouble();
        this.locationPhone = in.readString();
        this.distanceInMeters = in.readLong();
        this.distanceHumanReadable = in.readString();
        this.durationHumanReadable = in.readString();
        this.durationInSeconds = in.readLong();
        this.hasDistance = in.readInt() != 0;
        this.hasDuration = in.readInt() != 0;
    }
}
