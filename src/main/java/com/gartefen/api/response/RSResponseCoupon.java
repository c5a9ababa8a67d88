/*
 * Forwards coupon results to the RSResponseCouponI callback given at construction, mapping each
 * completeX method to the matching onXCallback. The callback must be non-null.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCoupon;
import com.gartefen.api.model.RSStackedView;

public class RSResponseCoupon implements RSResponseI {
    private RSResponseCouponI responseInterface;

    public RSResponseCoupon(RSResponseCouponI interfaceCallback) {
        this.responseInterface = interfaceCallback;
    }
    public void completeCoupons(RSStackedView stackedView) {

        responseInterface.onCouponsCallback(stackedView);
    }
    public void completeCouponDetail(RSCoupon coupon) {

        responseInterface.onCouponDetailCallback(coupon);
    }
    /**
     * Store-specific coupons go to onCouponForStoreCallback, which is singular, while the general
     * list goes to onCouponsCallback.
     */
    public void completeCouponsForStore(RSStackedView stackedView) {

        responseInterface.onCouponForStoreCallback(stackedView);
    }
    public void completeShareURL(String shareUrl) {

        responseInterface.onShareURLCallback(shareUrl);
    }
    public void completeAddCoupon(Boolean couponAdded) {

        responseInterface.onAddCouponCallback(couponAdded);
    }
    public void completeError (String message){
        responseInterface.onAPIErrorCallback(message);
    }

}
