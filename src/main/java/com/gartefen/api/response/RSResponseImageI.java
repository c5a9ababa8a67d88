/*
 * Callback that receives a loaded bitmap with its URL, or an error.
 */
package com.gartefen.api.response;

import android.graphics.Bitmap;

public interface RSResponseImageI {
    void completeImageLoad(Bitmap bitmap, String url);
    void onAPIErrorCallback(String message);
}
