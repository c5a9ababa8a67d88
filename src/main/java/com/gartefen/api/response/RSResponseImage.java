/*
 * Hands a loaded bitmap together with its source URL, or an error message, to the RSResponseImageI
 * callback given at construction.
 */
package com.gartefen.api.response;

import android.graphics.Bitmap;

public class RSResponseImage implements RSResponseI {
    private RSResponseImageI responseInterface;

    public RSResponseImage(RSResponseImageI interfaceCallback) {
        this.responseInterface = interfaceCallback;
    }

    public void completeImageLoad(Bitmap bitmap, String url) {
        responseInterface.completeImageLoad(bitmap, url);
    }

    public void completeError (String message){
        responseInterface.onAPIErrorCallback(message);
    }
}
