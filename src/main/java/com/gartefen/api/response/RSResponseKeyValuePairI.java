/*
 * Listener contract: receives key-value pairs with a type string, or an error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSKeyValuePair;

import java.util.ArrayList;

public interface RSResponseKeyValuePairI {
    void onKeyValuePairList(ArrayList<RSKeyValuePair> keyValuePairList, String type);
    void onAPIErrorCallback(String errorMessage);
}
