/*
 * Stores a signed-in user through Sugar ORM: id and userId both hold the user's id, userKey holds
 * the user's key, and apiKey, location and last-use time are kept with it.
 */
package com.raldazo.raldazo.model;

import com.orm.SugarRecord;

import java.util.Date;

public class RaldaZoUser extends SugarRecord {
    public String id;
    public String userId;
    public String userKey;
    public Date lastUse;

    public String apiKey;

    public String latitude;
    public String longitude;

    public RaldaZoUser(){

    }

    public RaldaZoUser(String userId, String key, String latitude, String longitude, Date lastUse, String apiKey){
        this.id = userId;

        this.userId = userId;
        this.userKey = key;
        this.latitude = latitude;
        this.longitude = longitude;
        this.lastUse = lastUse;
        this.apiKey = apiKey;
    }
}
