package com.raldazo.raldazo.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells an activity when the soft keyboard appears or goes away.
 */
public class KeyboardUtility {

    // The keyboard counts as shown when it covers more than this share of the window.
    private static final float KEYBOARD_SHARE = 0.15f;

    /**
     * After each layout, compares the visible part of the window with the whole window and calls
     * the listener when the judgement changes.
     */
    public static void setKeyboardVisibilityListener(Activity activity, final KeyboardVisibilityListener listener) {
        final View contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean wasVisible;
            private final Rect visible = new Rect();

            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(visible);
                int windowHeight = contentView.getRootView().getHeight();
                boolean isVisible = windowHeight - visible.bottom > windowHeight * KEYBOARD_SHARE;
                if (isVisible != wasVisible) {
                    wasVisible = isVisible;
                    listener.onKeyboardVisibilityChanged(isVisible);
                }
            }
        });
    }
}
