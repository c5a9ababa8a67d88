/*
 * Parsed response whose payload is a list of untyped values.
 */
package com.gartefen.api.response;

import java.util.ArrayList;

public class RSResponseParseArrayString extends RSResponseParseBase {

    public ArrayList<Object> response;

}
