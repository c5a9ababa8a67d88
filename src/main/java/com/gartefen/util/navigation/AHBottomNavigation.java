package com.gartefen.util.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar: a row of equal items, each an icon over a title with an optional badge. A tap or
 * setCurrentItem asks the OnTabSelectedListener and, if it agrees, marks that item selected
 * (accent colour; the others take the inactive colour).
 */
public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        /**
         * @param wasSelected whether position was already the selected item
         * @return false to keep the previous selection
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final ArrayList<AHBottomNavigationItem> items = new ArrayList<>();
    // Badge text per item; "" shows no badge.
    private final ArrayList<String> notifications = new ArrayList<>();
    private final ArrayList<ImageView> icons = new ArrayList<>();
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<TextView> badges = new ArrayList<>();

    private OnTabSelectedListener tabSelectedListener;
    // -1 until an item is selected.
    private int currentItem = -1;

    private int defaultBackgroundColor = Color.WHITE;
    private int accentColor = 0xFF3F51B5;
    private int inactiveColor = 0xFF747474;
    private int notificationBackgroundColor = 0xFFF63D2B;
    private boolean colored;
    private boolean forceTint;
    private boolean forceTitlesDisplay;
    private float titleActiveSize;
    private float titleInactiveSize;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        titleActiveSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        titleInactiveSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        setBackgroundColor(defaultBackgroundColor);
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        notifications.add("");
        createItems();
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        for (int i = 0; i < newItems.size(); i++) {
            notifications.add("");
        }
        items.addAll(newItems);
        createItems();
    }

    public void removeAllItems() {
        items.clear();
        notifications.clear();
        currentItem = -1;
        createItems();
    }

    public AHBottomNavigationItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Selects position as a tap on it would, listener included.
     */
    public void setCurrentItem(int position) {
        if (tabSelectedListener != null && !tabSelectedListener.onTabSelected(position, position == currentItem)) {
            return;
        }
        currentItem = position;
        updateItems();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setDefaultBackgroundColor(int color) {
        defaultBackgroundColor = color;
        updateItems();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateItems();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        updateItems();
    }

    public void setNotificationBackgroundColor(int color) {
        notificationBackgroundColor = color;
        updateItems();
    }

    /**
     * In coloured mode the bar takes the selected item's own colour and draws icons and titles in
     * white.
     */
    public void setColored(boolean colored) {
        this.colored = colored;
        updateItems();
    }

    public boolean isColored() {
        return colored;
    }

    /**
     * Whether icons are tinted with the accent and inactive colours; otherwise they keep their own.
     */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        updateItems();
    }

    /**
     * Whether every item shows its title; otherwise only the selected one does.
     */
    public void setForceTitlesDisplay(boolean forceTitlesDisplay) {
        this.forceTitlesDisplay = forceTitlesDisplay;
        updateItems();
    }

    /**
     * Title sizes in pixels for the selected and the other items.
     */
    public void setTitleTextSize(float activeSize, float inactiveSize) {
        titleActiveSize = activeSize;
        titleInactiveSize = inactiveSize;
        updateItems();
    }

    /**
     * This bar never hides itself on scroll; callers only ever turn that off.
     */
    public void setBehaviorTranslationEnabled(boolean enabled) {
    }

    public void setUseElevation(boolean useElevation, float elevation) {
        ViewCompat.setElevation(this, useElevation ? elevation : 0);
    }

    /**
     * Brings the bar back fully into view.
     */
    public void restoreBottomNavigation(boolean withAnimation) {
        if (withAnimation) {
            animate().translationY(0).setDuration(300).start();
        } else {
            setTranslationY(0);
        }
    }

    /**
     * Badge text on the item at position; "" removes the badge.
     */
    public void setNotification(String title, int position) {
        notifications.set(position, title);
        updateItems();
    }

    private void createItems() {
        removeAllViews();
        icons.clear();
        titles.clear();
        badges.clear();
        Context context = getContext();
        for (int i = 0; i < items.size(); i++) {
            FrameLayout cell = new FrameLayout(context);
            cell.setMinimumHeight(dp(56));
            TypedValue ripple = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, ripple, true);
            cell.setBackgroundResource(ripple.resourceId);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);
            content.setPadding(dp(4), dp(8), dp(4), dp(8));

            ImageView icon = new ImageView(context);
            icon.setImageDrawable(items.get(i).getDrawable(context));
            content.addView(icon, new LayoutParams(dp(24), dp(24)));

            TextView title = new TextView(context);
            title.setText(items.get(i).getTitle(context));
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            content.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            cell.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            // The badge sits at the icon's top right corner.
            TextView badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.topMargin = dp(4);
            badgeParams.leftMargin = dp(20);
            cell.addView(badge, badgeParams);

            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            icons.add(icon);
            titles.add(title);
            badges.add(badge);
        }
        updateItems();
    }

    private void updateItems() {
        if (colored && currentItem >= 0 && currentItem < items.size()) {
            setBackgroundColor(items.get(currentItem).getColor(getContext(), defaultBackgroundColor));
        } else {
            setBackgroundColor(defaultBackgroundColor);
        }
        for (int i = 0; i < titles.size(); i++) {
            boolean selected = i == currentItem;
            int color;
            if (colored) {
                color = selected ? Color.WHITE : 0x80FFFFFF;
            } else {
                color = selected ? accentColor : inactiveColor;
            }
            TextView title = titles.get(i);
            title.setTextColor(color);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? titleActiveSize : titleInactiveSize);
            title.setVisibility(forceTitlesDisplay || selected ? VISIBLE : GONE);

            if (forceTint) {
                icons.get(i).setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                icons.get(i).clearColorFilter();
            }

            TextView badge = badges.get(i);
            String notification = notifications.get(i);
            if (TextUtils.isEmpty(notification)) {
                badge.setVisibility(GONE);
            } else {
                badge.setText(notification);
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(dp(8));
                background.setColor(notificationBackgroundColor);
                badge.setBackground(background);
                badge.setVisibility(VISIBLE);
            }
        }
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
