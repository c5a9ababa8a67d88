/*
 * Forwards key/value pair lists, tagged with the name of the call that produced them, or an error
 * message, to the RSResponseKeyValuePairI callback given at construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSKeyValuePair;

import java.util.ArrayList;

public class RSResponseKeyValuePair implements RSResponseI {
    private RSResponseKeyValuePairI responseInterface;

    public RSResponseKeyValuePair(RSResponseKeyValuePairI interfaceCallback) {
        this.responseInterface = interfaceCallback;
    }

    public void onKeyValuePairList(ArrayList<RSKeyValuePair> keyValuePairArray, String callName) {
        responseInterface.onKeyValuePairList( keyValuePairArray,callName);
    }
    public void completeError (String message){
        responseInterface.onAPIErrorCallback(message);
    }
}
