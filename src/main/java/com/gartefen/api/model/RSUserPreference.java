/*
 * Plain holder for one named preference and its string value.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

public class RSUserPreference extends RSResponseBase {

    public String preferenceName;
    public String preferenceValue;

    public RSUserPreference(){

    }
}
