/*
 * Extends RSStackedView with a list of highlight containers and a list of top favorite stores.
 * generateFromStackedView turns a plain stacked view into this subtype by copying the eleven
 * fields assigned below. Because Java assigns references, any object-valued field of the new view
 * points at the same object as the source.
 */
package com.gartefen.api.model;

import java.util.ArrayList;

public class RSHighlightStackedView extends RSStackedView {

    public ArrayList<RSHighlightContainer> highlights;
    public ArrayList<RSStore> topFavorites;

    /**
     * Both lists start empty so callers can add to them at once; generateFromStackedView leaves
     * them empty.
     */
    public RSHighlightStackedView() {

        this.highlights = new ArrayList<RSHighlightContainer>();
        this.topFavorites = new ArrayList<RSStore>();
    }

    public static RSHighlightStackedView generateFromStackedView(RSStackedView stackedView) {

        RSHighlightStackedView highlightStackedView = new RSHighlightStackedView();
        highlightStackedView.advertisements = stackedView.advertisements;
        highlightStackedView.advertisingOrder = stackedView.advertisingOrder;
        highlightStackedView.checkin = stackedView.checkin;
        highlightStackedView.coupons = stackedView.coupons;
        highlightStackedView.events = stackedView.events;
        highlightStackedView.externalLink = stackedView.externalLink;
        highlightStackedView.message = stackedView.message;
        highlightStackedView.redeemMessageTitle = stackedView.redeemMessageTitle;
        highlightStackedView.redeemUserMessage = stackedView.redeemUserMessage;
        highlightStackedView.rewards = stackedView.rewards;
        highlightStackedView.stores = stackedView.stores;

        return highlightStackedView;
    }
}
