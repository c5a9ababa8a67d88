/*
 * Describes one titled link entry with a URL, a badge count and a titleOnly flag. It is built from
 * a TreeMap through the inherited helper and does not implement Parcelable.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class RSLinkInList extends RSResponseBase {

    // attributes
    public String linkTitle;
    public String linkUrl;
    public int badgeCount;
    public Boolean titleOnly = false;

    public static RSLinkInList instanceFromDictionary(TreeMap<String, Object> treeMap) {

        RSLinkInList linkInList = new RSLinkInList();
        setAttributesFromDictionary(treeMap, linkInList);

        return linkInList;
    }
}
