package com.gartefen.util.menu;

/**
 * One row of the "More" menu: title, icon and the id the menu acts on, plus an optional badge.
 */
public class MenuObject {

    private final String title;
    private final int resource;
    private final int menuItemId;
    // 0 shows no badge.
    private int badgeValue;

    public MenuObject(String title, int resource, int menuItemId) {
        this.title = title;
        this.resource = resource;
        this.menuItemId = menuItemId;
    }

    public String getTitle() {
        return title;
    }

    public int getResource() {
        return resource;
    }

    public int getMenuItemId() {
        return menuItemId;
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    public void setBadgeValue(int badgeValue) {
        this.badgeValue = badgeValue;
    }
}
