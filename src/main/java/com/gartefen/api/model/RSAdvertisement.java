/*
 * Holds one advertisement from the API. Both static factories create an empty instance and fill
 * its public fields through the inherited RSResponseBase setters. One takes a plain TreeMap and
 * the other a Gson LinkedTreeMap, so callers pick the factory that matches the map they hold.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.Date;
import java.util.TreeMap;

public class RSAdvertisement extends RSResponseBase {
    public String adId;
    public String adTitle;
    public String adImageURL;
    public String adDescription;
    public String adRecordLink;
    public Date adExpirationDate;
    public Boolean isPromotion;


    public static RSAdvertisement instanceFromDictionary(TreeMap<String, Object> dictionary) {
        RSAdvertisement obj = new RSAdvertisement();
        RSAdvertisement.setAttributesFromDictionary(dictionary, obj);
        return obj;
    }

    public static RSAdvertisement instanceFromLinkedDictionary(LinkedTreeMap<String, Object> dictionary) {
        RSAdvertisement obj = new RSAdvertisement();
        RSAdvertisement.setAttributesFromLinkedDictionary(dictionary, obj);
        return obj;
    }
}
