/*
 * Shows a network image through one matrix: a fit-centre mapping of the drawable into the view,
 * followed by a zoom matrix. Pinch gestures scale the zoom matrix, clamped between 1x and 3x, and
 * drag gestures translate it only while zoomed in. Every change goes through applyZoom, which
 * pulls the zoomed frame back over the view and then sets the combined matrix. A new drawable or a
 * new view size resets zoom to 1x.
 */
package com.gartefen.util.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.gartefen.api.RSNetworkImageView;

/**
 * Network image that fits inside the view and can be pinched up to 3x and dragged while zoomed.
 * While zoomed the parent (pager, scroll view) does not get the drag.
 */
public class PhotoView extends RSNetworkImageView {

    private static final float MAX_ZOOM = 3f;

    // Zoom and pan applied on top of the fit-centre placement.
    private Matrix zoom;
    private float zoomScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector dragDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        zoom = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // For example, zoomScale 2.5 with factor 1.5 gives 3.75, which is clamped to 3.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoomScale * factor));
                // The factor is recomputed from the clamped target so that the matrix scale stays
                // equal to zoomScale; here it becomes 3 / 2.5 = 1.2.
                factor = target / zoomScale;
                zoomScale = target;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x the drag is ignored but still consumed.
                if (zoomScale > 1f) {
                    zoom.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                }
                return true;
            }
        });
        // This has no effect until both a drawable and a size exist, because applyZoom returns
        // early without them.
        applyZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Runs from the super constructor too, before zoom exists.
        if (zoom != null) {
            zoom.reset();
            zoomScale = 1f;
            applyZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoom.reset();
        zoomScale = 1f;
        applyZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        if (getParent() != null) {
            // This is re-evaluated on every event, so interception is allowed again as soon as the
            // user pinches back to 1x.
            getParent().requestDisallowInterceptTouchEvent(zoomScale > 1f);
        }
        // Returning true keeps the view receiving the rest of each gesture.
        return true;
    }

    /**
     * Keeps the zoomed frame covering the view, then places the image: fit centre, then zoom.
     */
    private void applyZoom() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF frame = new RectF(0, 0, getWidth(), getHeight());
        zoom.mapRect(frame);
        // For example, frame.left 20 gives dx -20, and frame.right 900 in a 1000-wide view gives
        // dx 100.
        float dx = frame.left > 0 ? -frame.left : frame.right < getWidth() ? getWidth() - frame.right : 0;
        float dy = frame.top > 0 ? -frame.top : frame.bottom < getHeight() ? getHeight() - frame.bottom : 0;
        zoom.postTranslate(dx, dy);

        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Concatenating the zoom afterwards applies it in view coordinates, which is where the
        // gesture focus points and scroll distances are measured.
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }
}
