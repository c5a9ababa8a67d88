package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

/**
 * Chat message model. Its fields are filled by the inherited attribute helpers rather than by a
 * constructor.
 */
public class RSMessage extends RSResponseBase
{
    public String message;
    public String creationDateFormatted;
    public String fromId;
    public int timeIndex;
    public int chatMessageIndex;

    /**
     * Creates an instance initialized with the provided TreeMap.
     * @param data TreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSMessage instanceFromDictionary(TreeMap<String,Object> data)
    {
        // Each call returns a new instance. The two factories differ only in which map type they
        // pass to the helper.
        final RSMessage message = new RSMessage();
        setAttributesFromDictionary(data, message);

        return(message);
    }

    /**
     * Creates an instance initialized with the provided LinkedTreeMap.
     * @param data LinkedTreeMap with which to initialize.
     * @return Initialized instance
     */
    public static RSMessage instanceFromLinkedDictionary(LinkedTreeMap<String,Object> data)
    {
        final RSMessage message = new RSMessage();
        setAttributesFromLinkedDictionary(data, message);

        return(message);
    }
}
