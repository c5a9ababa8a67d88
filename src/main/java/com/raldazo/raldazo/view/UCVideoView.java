/*
 * Lets a VideoView take a set video width and height, even larger than the window, and centres it
 * horizontally within the window width.
 */
package com.raldazo.raldazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that calculates it size accorindly to a set width and height. Needed in order it to extend outside
 * the borders of the device.
 */
public class UCVideoView extends VideoView {
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mWindowHeight = 0;
    private int mWindowWidth = 0;

    public UCVideoView(Context context) {
        this(context, null);
    }

    public UCVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Once a size is set, the view takes exactly that size and shifts itself to the centre. For
     * example, a 1080-wide window and a 1920-wide video give 540 - 960 = -420. Until a size is set
     * it measures as a normal VideoView.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if ((mVideoWidth > 0) && (mVideoHeight > 0)) {
            setTranslationX((mWindowWidth/2)-(mVideoWidth/2));
            setMeasuredDimension(mVideoWidth, mVideoHeight);
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Also fixes the surface buffer to the video size, then requests layout so onMeasure applies
     * the new values.
     */
    public void setVideoSize(int width, int height, int windowWidth, int windowHeight) {
        mVideoWidth = width;
        mVideoHeight = height;
        mWindowHeight = windowHeight;
        mWindowWidth = windowWidth;

        getHolder().setFixedSize(width, height);

        requestLayout();
        invalidate();
    }
}
