/*
 * Groups the coupons, stores and rewards of a referral with its redeem title, message and URL;
 * each list starts empty, so callers can iterate it before anything is added.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.ArrayList;

public class RSReferral extends RSResponseBase
{
    public ArrayList<RSCoupon> coupons = new ArrayList<RSCoupon>();
    public ArrayList<RSStore> stores = new ArrayList<RSStore>();
    public ArrayList<RSReward> rewards = new ArrayList<RSReward>();

    public String redeemMessageTitle;
    public String redeemUserMessage;
    public String redeemURL;
}
