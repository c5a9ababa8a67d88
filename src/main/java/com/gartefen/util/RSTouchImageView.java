package com.gartefen.util;

import android.content.Context;
import android.util.AttributeSet;

import com.gartefen.util.photoview.PhotoView;

/**
 * The full-screen photo: a network image that can be pinched to zoom and dragged while zoomed.
 */
public class RSTouchImageView extends PhotoView {

    public RSTouchImageView(Context context) {
        super(context);
    }

    public RSTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
