/*
 * Represents one event, with its timing, location and check-in details held as strings, one int
 * and three booleans. Instances come from parsed maps through the static factories, which pass a
 * new object to helpers inherited from RSResponseBase. They also cross Android component
 * boundaries as a Parcel. writeToParcel and the private constructor must handle the twenty
 * strings, the int and the three booleans in the same order. getSectionIndex hands
 * eventTimingString to the base class's section hook.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSEvent extends RSResponseBase implements Parcelable {

    // attributes
    public String eventId;
    public String eventTitle;
    public String eventDescription;
    public String eventStartTime;
    public String eventEndTime;
    public int eventTiming;
    public String eventTimingString;
    public String eventImageURL;
    public String eventTime;
    public String eventExternalLink;
    public String eventStartDate;
    public String eventEndDate;
    public String eventLocation;
    public String eventLocationHTML;
    public String eventLocationTitle;
    public String eventLocationLatitude;
    public String eventLocationLongitude;
    public String eventStoreImageURL;
    public String eventBy;
    public String eventSource;
    public String eventCheckinMessage;
    /**
     * eventIsFree starts as true while the two check-in flags start as false; these are the values
     * a new instance holds before a factory fills it.
     */
    public Boolean eventIsFree = true;
    public Boolean eventSupportsCheckin = false;
    public Boolean eventCheckinByUser = false;

    public RSEvent() {

    }

    public static RSEvent instanceFromDictionary(TreeMap<String, Object> treeMap) {

        RSEvent event = new RSEvent();
        setAttributesFromDictionary(treeMap, event);

        return event;
    }

    public static RSEvent instanceFromLinkedDictionary(LinkedTreeMap<String, Object> treeMap) {

        RSEvent event = new RSEvent();
        setAttributesFromLinkedDictionary(treeMap, event);

        return event;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.eventId);
        dest.writeString(this.eventTitle);
        dest.writeString(this.eventDescription);
        dest.writeString(this.eventStartTime);
        dest.writeString(this.eventEndTime);
        // eventTiming is the only int and sits sixth in the sequence, between eventEndTime and
        // eventTimingString; the constructor reads it at the same spot.
        dest.writeInt(this.eventTiming);
        dest.writeString(this.eventTimingString);
        dest.writeString(this.eventImageURL);
        dest.writeString(this.eventTime);
        dest.writeString(this.eventExternalLink);
        dest.writeString(this.eventStartDate);
        dest.writeString(this.eventEndDate);
        dest.writeString(this.eventLocation);
        dest.writeString(this.eventLocationHTML);
        dest.writeString(this.eventLocationTitle);
        dest.writeString(this.eventLocationLatitude);
        dest.writeString(this.eventLocationLongitude);
        dest.writeString(this.eventStoreImageURL);
        dest.writeString(this.eventBy);
        dest.writeString(this.eventSource);
        dest.writeString(this.eventCheckinMessage);
        // A null eventIsFree is reset to true before unboxing, so writing changes the field itself
        // and the parcel then carries 1 for it.
        if (this.eventIsFree == null) this.eventIsFree = true;
        dest.writeInt(this.eventIsFree ? 1 : 0);
        dest.writeInt(this.eventSupportsCheckin ? 1 : 0);
        dest.writeInt(this.eventCheckinByUser ? 1 : 0);
    }

    public static final Creator<RSEvent> CREATOR = new Creator<RSEvent>() {

        @Override
        public RSEvent createFromParcel(Parcel source) {

            return new RSEvent(source);
        }

        @Override
        public RSEvent[] newArray(int size) {

            return new RSEvent[size];
        }
    };

    private RSEvent(Parcel in) {

        this.eventId = in.readString();
        this.eventTitle = in.readString();
        this.eventDescription = in.readString();
        this.eventStartTime = in.readString();
        this.eventEndTime = in.readString();
        this.eventTiming = in.readInt();
        this.eventTimingString = in.readString();
        this.eventImageURL = in.readString();
        this.eventTime = in.readString();
        this.eventExternalLink = in.readString();
        this.eventStartDate = in.readString();
        this.eventEndDate = in.readString();
        this.eventLocation = in.readString();
        this.eventLocationHTML = in.readString();
        this.eventLocationTitle = in.readString();
        this.eventLocationLatitude = in.readString();
        this.eventLocationLongitude = in.readString();
        this.eventStoreImageURL = in.readString();
        this.eventBy = in.readString();
        this.eventSource = in.readString();
        this.eventCheckinMessage = in.readString();
        // Nonzero ints turn back into true, so the 1 written for a null eventIsFree restores as
        // true.
        this.eventIsFree = in.readInt() != 0;
        this.eventSupportsCheckin = in.readInt() != 0;
        this.eventCheckinByUser = in.readInt() != 0;
    }

    /**
     * Returns eventTimingString unchanged, so events sharing a timing string report the same
     * section index; the result is null if the string was never set.
     */
    @Override
    public String getSectionIndex() {
        return this.eventTimingString;
    }
}
