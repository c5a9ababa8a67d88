/*
 * Stand-in for com.cjj.MaterialRefreshLayout (pull-to-refresh container, not served here), for
 * running under Robolectric on this machine. Written from the app's callers: it holds its list as
 * its child; pulling down while the list can't scroll up (past a threshold) or autoRefresh() calls
 * the listener's onRefresh; finishRefresh() ends it. The wave colour, wave/progress-background
 * switches and the overlay mode take effect on a simple indicator drawn above the list.
 */
package com.cjj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MaterialRefreshLayout extends FrameLayout {

    private final float headerHeight;
    private final float maxPull;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final RectF arcBounds = new RectF();

    private MaterialRefreshListener listener;
    private int waveColor = Color.rgb(0x90, 0xCA, 0xF9);
    private boolean isOverlay;
    private boolean waveShow = true;
    private boolean showProgressBg = true;

    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float offset;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = 70 * density;
        maxPull = 140 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
        invalidate();
    }

    /** true: the indicator is drawn over the list; false: the list moves down below it. */
    public void setIsOverLay(boolean isOverlay) {
        this.isOverlay = isOverlay;
        applyOffset(offset);
    }

    public void setWaveShow(boolean waveShow) {
        this.waveShow = waveShow;
        invalidate();
    }

    public void setShowProgressBg(boolean showProgressBg) {
        this.showProgressBg = showProgressBg;
        invalidate();
    }

    /** Shows the indicator and calls onRefresh, as a finished pull does. */
    public void autoRefresh() {
        if (!refreshing) {
            startRefresh();
        }
    }

    /** Ends the refresh and puts the list back. Does nothing when no refresh is running. */
    public void finishRefresh() {
        refreshing = false;
        dragging = false;
        applyOffset(0);
    }

    private void startRefresh() {
        refreshing = true;
        applyOffset(headerHeight);
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) return child;
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View child = content();
        return child != null && child.canScrollVertically(-1);
    }

    private void applyOffset(float value) {
        offset = value;
        View child = content();
        if (child != null) {
            child.setTranslationY(isOverlay ? 0 : offset);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) return super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !canChildScrollUp()) {
                    dragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch (e.g. an empty list).
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop && !canChildScrollUp()) {
                    dragging = true;
                }
                if (dragging) {
                    // Half the finger's travel, up to maxPull.
                    applyOffset(Math.max(0, Math.min(dy / 2, maxPull)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean release = dragging && offset >= headerHeight
                        && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (release) {
                    startRefresh();
                } else {
                    applyOffset(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset <= 0) return;
        float width = getWidth();
        float height = Math.min(offset, headerHeight);
        if (waveShow) {
            // A band in the wave colour whose lower edge bulges by the part of the pull beyond it.
            float bulge = Math.max(0, offset - headerHeight);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(waveColor);
            wavePath.reset();
            wavePath.moveTo(0, 0);
            wavePath.lineTo(width, 0);
            wavePath.lineTo(width, height);
            wavePath.quadTo(width / 2, height + bulge, 0, height);
            wavePath.close();
            canvas.drawPath(wavePath, paint);
        }
        float radius = headerHeight / 5;
        float cx = width / 2;
        float cy = height / 2;
        if (showProgressBg) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius * 1.4f, paint);
        }
        // The arc grows with the pull and is nearly closed while refreshing.
        float sweep = refreshing ? 300 : 300 * Math.min(1, offset / headerHeight);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 3);
        paint.setColor(waveShow && !showProgressBg ? Color.WHITE : waveColor);
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arcBounds, -90, sweep, false, paint);
    }
}
