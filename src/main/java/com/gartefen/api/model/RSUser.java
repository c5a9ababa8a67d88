/*
 * Model for a signed-in user, built from a parsed response map. Date fields are read with the
 * pattern yyyy-MM-dd HH:mm:ss, and a value that fails to parse leaves its field null.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.Date;
import java.util.TreeMap;

public class RSUser extends RSResponseBase {

    public String userId;
    public Date lastLoginDate;
    public Date creationDate;
    public Date lastModifiedDate;
    public String userAPIKey;
    public String email;
    public boolean raldazoProfileRequired;


    /**
     * raldazoProfileRequired stays true unless the dictionary sets it.
     */
    public RSUser(){
        raldazoProfileRequired = true;

    }

    public static RSUser instanceFromDictionary(TreeMap<String, Object> dictionary) {

        RSUser model = new RSUser();
        setAttributesFromDictionary(dictionary, model);
        return model;

    }
}
