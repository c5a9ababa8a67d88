/*
 * Forwards favorites results and errors to the RSResponseFavoriteI callback given at construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSStackedView;

public class RSResponseFavorite implements RSResponseI {
    private RSResponseFavoriteI responseInterface;

    public RSResponseFavorite(RSResponseFavoriteI interfaceCallback) {
        this.responseInterface = interfaceCallback;
    }


    public void completeFavorites(RSStackedView stackedView) {
        responseInterface.onFavoriteCallback(stackedView);
    }

    /**
     * The store argument is not passed on, and each add or delete completion reports true. A
     * failure can therefore reach the listener only through completeError.
     */
    public void completeFavoriteStoreAdd(String store) {
        responseInterface.onFavoriteStoreAddCallback(true);
    }
    public void completeFavoriteStoreDelete(String store) {
        responseInterface.onFavoriteStoreDeleteCallback(true);
    }


    public void completeFavoriteCouponAdd(String coupon) {
        responseInterface.onFavoriteCouponAddCallback(true);
    }
    public void completeFavoriteCouponDelete(String coupon) {
        responseInterface.onFavoriteCouponDeleteCallback(true);
    }

    public void completeError (String message){
        responseInterface.onAPIErrorCallback(message);
    }
}
