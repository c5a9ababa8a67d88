package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

/**
 * Represents the sharing properties for a resource
 */
public class RSShare extends RSResponseBase
{
    /**
     * All fields stay null until set from the map.
     */
    public String shareURL;
    public String shareReferralCode;
    public String shareThirdPartyLinkId;
    public String shareMessage;
    public String shareQRCode;


    /**
     * Creates an instance initialized with the provided TreeMap.
     * @param data TreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSShare instanceFromDictionary(TreeMap<String,Object> data)
    {
        // Only a TreeMap factory exists here. There is no LinkedTreeMap variant.
        RSShare share = new RSShare();
        setAttributesFromDictionary(data, share);

        return (share);
    }
}
