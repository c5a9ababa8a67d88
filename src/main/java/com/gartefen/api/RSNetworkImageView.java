package com.gartefen.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gartefen.api.response.RSResponseImage;

/**
 * Volley image view with rounded corners. Besides the plain setImageUrl it has a tagged load that
 * reports the full-size bitmap, or the error, to an RSResponseImage once the bitmap is shown.
 */
public class RSNetworkImageView extends NetworkImageView {

    // Corner radius in pixels; 8dp unless setRadius changes it.
    private float radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    private Bitmap bitmapImage;
    // Set while the view shows a tagged load, which NetworkImageView knows nothing about.
    private ImageLoader.ImageContainer taggedLoad;

    public RSNetworkImageView(Context context) {
        this(context, null);
    }

    public RSNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RSNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        cancelTaggedLoad();
        super.setImageUrl(url, imageLoader);
    }

    /**
     * Loads url at full size and shows it. The callback then gets completeImageLoad(bitmap, tag),
     * once per call, or completeError(message) when the load fails. A bitmap already in the
     * loader's cache is reported before this method returns. An empty url clears the view and
     * reports an error.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, final String tag, final RSResponseImage callback) {
        cancelTaggedLoad();
        // Clears NetworkImageView's own load and shows the default image meanwhile.
        super.setImageUrl(null, imageLoader);
        if (TextUtils.isEmpty(url)) {
            callback.completeError("No image to load");
            return;
        }
        taggedLoad = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The immediate answer of an uncached load has no bitmap yet.
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    callback.completeImageLoad(response.getBitmap(), tag);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.completeError(error.toString());
            }
        });
    }

    private void cancelTaggedLoad() {
        if (taggedLoad != null) {
            taggedLoad.cancelRequest();
            taggedLoad = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // NetworkImageView's layout pass would clear a bitmap it did not load itself.
        if (taggedLoad == null) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmapImage = bm;
        super.setImageBitmap(bm);
    }

    /**
     * The bitmap the view shows, as last set.
     */
    public Bitmap getBitmapImage() {
        return bitmapImage;
    }

    /**
     * Corner radius in pixels; 0 draws square corners.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
