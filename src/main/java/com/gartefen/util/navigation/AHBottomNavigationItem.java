package com.gartefen.util.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One tab of an AHBottomNavigation: title, icon resource and, optionally, a colour resource that
 * the bar takes as its background while the tab is selected in coloured mode.
 */
public class AHBottomNavigationItem {

    private final String title;
    private final int drawableRes;
    private final int colorRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this(title, drawableRes, 0);
    }

    public AHBottomNavigationItem(String title, int drawableRes, int colorRes) {
        this.title = title;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    /**
     * The title is always plain text, so context is not used and may be null.
     */
    public String getTitle(Context context) {
        return title;
    }

    Drawable getDrawable(Context context) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * The item's colour, or fallback when it has none.
     */
    int getColor(Context context, int fallback) {
        return colorRes == 0 ? fallback : ContextCompat.getColor(context, colorRes);
    }
}
