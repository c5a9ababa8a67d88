package com.gartefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame for a store tile that is always as tall as it is wide.
 */
public class RSStoreSquareView extends FrameLayout {

    public RSStoreSquareView(Context context) {
        super(context);
    }

    public RSStoreSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
