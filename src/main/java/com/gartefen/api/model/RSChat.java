/*
 * Holds a chat conversation summary: both participants, the latest message and its sender, a mood
 * value and view flags. Instances come from a TreeMap or a Gson LinkedTreeMap through the
 * inherited setters, or from a Parcel. The Parcelable pair handles the strings first, then the
 * mood int, then three booleans encoded as ints, and both sides must keep that order.
 */
package com.gartefen.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSChat extends RSResponseBase implements Parcelable {
    public String chatId;
    public String fromId;
    public String fromName;
    public String fromImage;
    public String toId;
    public String toName;
    public String toImage;
    public String lastMessage;

    public String lastMessageBy;
    public String lastMessageByName;
    public String lastMessageByImage;
    public String timeSinceLastMessage;

    public int initialMood;
    public Boolean initatedByMood;
    public Boolean fromViewedSinceModified;
    public Boolean toViewedSinceModified;

    /**
     * The three flags start as false so they have a value even when the source map lacks those
     * keys; writeToParcel unboxes all three.
     */
    public RSChat() {
        fromViewedSinceModified = false;
        toViewedSinceModified = false;
        initatedByMood = false;
    }

    public static RSChat instanceFromDictionary(TreeMap<String, Object> dictionary) {
        RSChat obj = new RSChat();
        RSChat.setAttributesFromDictionary(dictionary, obj);
        return obj;
    }

    public static RSChat instanceFromLinkedDictionary(LinkedTreeMap<String, Object> dictionary) {
        RSChat obj = new RSChat();
        RSChat.setAttributesFromLinkedDictionary(dictionary, obj);
        return obj;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chatId);
        dest.writeString(fromId);
        dest.writeString(fromName);
        dest.writeString(fromImage);
        dest.writeString(toId);
        dest.writeString(toName);
        dest.writeString(toImage);

        dest.writeString(lastMessage);
        dest.writeString(lastMessageBy);
        dest.writeString(lastMessageByName);
        dest.writeString(lastMessageByImage);
        dest.writeString(timeSinceLastMessage);

        dest.writeInt(initialMood);
        // Booleans travel as ints, 1 for true and 0 for false; the reader treats any nonzero value
        // as true.
        dest.writeInt(fromViewedSinceModified ? 1 : 0);
        dest.writeInt(toViewedSinceModified ? 1 : 0);
        dest.writeInt(initatedByMood ? 1 : 0);
    }

    /**
     * Sets the boolean defaults first, then overwrites every field from the parcel in the order
     * writeToParcel used. The mood int must be read before the three flags.
     */
    private RSChat(Parcel in) {
        fromViewedSinceModified = false;
        toViewedSinceModified = false;
        initatedByMood = false;

        chatId = in.readString();
        fromId = in.readString();
        fromName = in.readString();
        fromImage = in.readString();
        toId = in.readString();
        toName = in.readString();
        toImage = in.readString();

        lastMessage = in.readString();
        lastMessageBy = in.readString();
        lastMessageByName = in.readString();
        lastMessageByImage = in.readString();
        timeSinceLastMessage = in.readString();

        initialMood = in.readInt();
        fromViewedSinceModified = in.readInt() != 0;
        toViewedSinceModified = in.readInt() != 0;
        initatedByMood = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild chats and chat arrays from a Parcel.
     */
    public static final Creator<RSChat> CREATOR =
            new Creator<RSChat>() {
                @Override
                public RSChat createFromParcel(Parcel source) {
                    return new RSChat(source);
                }

                @Override
                public RSChat[] newArray(int size) {
                    return new RSChat[size];
                }
            };
}
