/*
 * Callback for coupon calls: coupon lists as stacked views, one coupon's detail, a share URL,
 * whether a coupon was added, or an error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;

public interface RSResponseCouponI {
    void onCouponsCallback(RSStackedView stackedView);
    void onCouponDetailCallback(RSCoupon coupon);
    void onCouponForStoreCallback(RSStackedView stackedView);
    void onShareURLCallback(String shareUrl);
    void onAddCouponCallback(Boolean couponAdded);
    void onAPIErrorCallback(String message);
}
