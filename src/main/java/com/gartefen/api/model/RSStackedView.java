/*
 * Bundles what one view response carries: lists of coupons, stores, rewards, advertisements,
 * advertising order integers and events, plus an optional checkin, chat message, redeem title and
 * message, and an external link.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;

/**
 * Default data model for displaying information back to the user.
 */
public class RSStackedView extends RSResponseBase
{
    public ArrayList<RSCoupon>          coupons              = new ArrayList<RSCoupon>();
    public ArrayList<RSStore>           stores               = new ArrayList<RSStore>();
    public ArrayList<RSReward>          rewards              = new ArrayList<RSReward>();
    public ArrayList<RSAdvertisement>   advertisements       = new ArrayList<RSAdvertisement>();
    public ArrayList<Integer>           advertisingOrder     = new ArrayList<Integer>();
    public ArrayList<RSEvent>           events               = new ArrayList<RSEvent>();
    /**
     * Unlike the lists, these single objects and strings start null until they are filled.
     */
    public RSCheckin                    checkin;
    public RSChat                       message;
    public String                       redeemMessageTitle;
    public String                       redeemUserMessage;

    public String externalLink;
}
