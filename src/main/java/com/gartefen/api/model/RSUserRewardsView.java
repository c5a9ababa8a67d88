/*
 * Holder for a rewards view whose store and reward lists start as empty lists.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;

public class RSUserRewardsView extends RSResponseBase {

    public ArrayList<RSStore> stores;
    public ArrayList<RSReward> rewards;


    public RSUserRewardsView(){

        stores = new ArrayList<>();
        rewards = new ArrayList<>();

    }

}
