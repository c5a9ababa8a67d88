package com.gartefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that takes part in nested scrolling, so a scrolling parent such as a CoordinatorLayout
 * (collapsing toolbar, bottom sheet) moves together with the page instead of fighting it.
 * Vertical drags are offered to the parent before and after the page scrolls.
 */
public class RSNestedWebView extends WebView {

    private final int[] consumed = new int[2];
    private final int[] offsetInWindow = new int[2];
    private int lastY;
    // How far the parent has moved this view during the current gesture.
    private int nestedOffsetY;

    public RSNestedWebView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public RSNestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int y = (int) ev.getY();
        // The page sees coordinates as if this view had not moved with the parent.
        event.offsetLocation(0, nestedOffsetY);
        boolean handled;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                handled = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = lastY - y;
                if (dispatchNestedPreScroll(0, dy, consumed, offsetInWindow)) {
                    dy -= consumed[1];
                    event.offsetLocation(0, -offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                }
                lastY = y - offsetInWindow[1];
                int oldScrollY = getScrollY();
                handled = super.onTouchEvent(event);
                int scrolled = getScrollY() - oldScrollY;
                // What the page could not scroll goes back to the parent.
                if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offsetInWindow)) {
                    event.offsetLocation(0, offsetInWindow[1]);
                    nestedOffsetY += offsetInWindow[1];
                    lastY -= offsetInWindow[1];
                }
                break;
            default:
                stopNestedScroll();
                handled = super.onTouchEvent(event);
                break;
        }
        event.recycle();
        return handled;
    }
}
