/*
 * Callback for favorites calls: the favorites view, a success flag for each add or delete of a
 * store or coupon, or an error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSStackedView;

public interface RSResponseFavoriteI {
    void onFavoriteCallback(RSStackedView favorites);
    void onFavoriteStoreAddCallback(Boolean success);
    void onFavoriteStoreDeleteCallback(Boolean success);
    void onFavoriteCouponAddCallback(Boolean success);
    void onFavoriteCouponDeleteCallback(Boolean success);
    void onAPIErrorCallback(String message);
}
