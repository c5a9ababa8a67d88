/*
 * Holds one key and value string pair parsed from a map. Both factories create an empty instance,
 * pass it to the matching helper inherited from RSResponseBase and return it. The class does not
 * implement Parcelable.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSKeyValuePair  extends RSResponseBase {

    // attributes
    public String key;
    public String value;

    public static RSKeyValuePair instanceFromDictionary(TreeMap<String, Object> treeMap) {

        RSKeyValuePair keypair = new RSKeyValuePair();
        setAttributesFromDictionary(treeMap, keypair);

        return keypair;
    }

    public static RSKeyValuePair instanceFromLinkedDictionary(LinkedTreeMap<String, Object> treeMap) {

        RSKeyValuePair keypair = new RSKeyValuePair();
        setAttributesFromLinkedDictionary(treeMap, keypair);

        return keypair;
    }
}
