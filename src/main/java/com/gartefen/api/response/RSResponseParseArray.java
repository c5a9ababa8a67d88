/*
 * Parsed response whose payload is a list of key-sorted maps.
 */
package com.gartefen.api.response;

import java.util.ArrayList;
import java.util.TreeMap;

public class RSResponseParseArray extends RSResponseParseBase {

    public ArrayList<TreeMap<String, Object>> response;

}
