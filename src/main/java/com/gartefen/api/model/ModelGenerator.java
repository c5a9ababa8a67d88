/*
 * Turns a parsed API response map into view models for several screens. Each generate method reads
 * named keys from response.response. For every list key it builds a fresh ArrayList by passing
 * each element map to the matching model's instanceFromLinkedDictionary, and a missing list key
 * yields an empty list rather than null. Scalar fields are copied with casts, and boolean flags go
 * through isTrue so a missing flag reads as false. generateHighlightView builds on
 * generateStackedView, and the expanded store view also passes any embedded chat to the
 * application's decryptChat.
 */
package com.gartefen.api.model;

import com.google.gson.internal.LinkedTreeMap;
import com.gartefen.api.response.RSResponseMap;
import com.gartefen.view.RSApplication;

import java.util.ArrayList;
import java.util.TreeMap;

public class ModelGenerator {

    /**
     * Builds the full store detail model from one response. Each list section (coupons, keywords,
     * rewards, links, locations, events, photos, reviews, hours) becomes a non-null list in
     * response order. The optional nested values rating, chat and nearbyLocation are parsed inside
     * try blocks, so a bad value leaves only that field unset instead of failing the whole store.
     */
    public static RSStoreExpanded generateExpandedStoreView(RSResponseMap response) {
        ArrayList<RSCoupon> coupons = new ArrayList<>();
        // The cast is unchecked: elements are assumed to be Gson LinkedTreeMap objects. A missing
        // key returns null, which the following check turns into an empty list.
        ArrayList<LinkedTreeMap<String, Object>> couponList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("coupons");
        if (couponList != null) {
            for (int i = 0; i < couponList.size(); i++) {
                coupons.add(RSCoupon.instanceFromLinkedDictionary(couponList.get(i)));
            }
        }

        ArrayList<String> keywords = new ArrayList<>();
        // Keywords may arrive as any objects; each is converted with toString, so a numeric
        // keyword ends up as its string form.
        ArrayList<Object> keywordList = (ArrayList<Object>) response.response.get("keywords");
        if (keywordList != null) {
            for (int i = 0; i < keywordList.size(); i++) {
                keywords.add(keywordList.get(i).toString());
            }
        }

        ArrayList<RSReward> rewards = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> rewardList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("rewards");
        if (rewardList != null) {
            for (int i = 0; i < rewardList.size(); i++) {
                rewards.add(RSReward.instanceFromLinkedDictionary(rewardList.get(i)));
            }
        }

        ArrayList<RSLink> links = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> linksList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("links");
        if (linksList != null) {
            for (int i = 0; i < linksList.size(); i++) {
                links.add(RSLink.instanceFromLinkedDictionary(linksList.get(i)));
            }
        }

        ArrayList<RSLocation> locations = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> locationsList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("locations");
        if (locationsList != null) {
            for (int i = 0; i < locationsList.size(); i++) {
                locations.add(RSLocation.instanceFromLinkedDictionary(locationsList.get(i)));
            }
        }

        ArrayList<RSEvent> events = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> eventsList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("events");
        if (eventsList != null) {
            for (int i = 0; i < eventsList.size(); i++) {
                events.add(RSEvent.instanceFromLinkedDictionary(eventsList.get(i)));
            }
        }

        ArrayList<RSPhoto> photos = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> photosList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("photos");
        if (photosList != null) {
            for (int i = 0; i < photosList.size(); i++) {
                photos.add(RSPhoto.instanceFromLinkedDictionary(photosList.get(i)));
            }
        }

        ArrayList<RSReview> reviews = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> reviewList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("reviews");
        if (reviewList != null) {
            for (int i = 0; i < reviewList.size(); i++) {
                reviews.add(RSReview.instanceFromLinkedDictionary(reviewList.get(i)));
            }
        }

        ArrayList<RSStoreHours> hours = new ArrayList<>();
        // Stays null unless some hours entry reports isToday; if several do, the last one in list
        // order wins because the loop keeps overwriting it.
        RSStoreHours todaysHours = null;
        ArrayList<LinkedTreeMap<String, Object>> hourList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("hours");
        if (hourList != null) {
            for (int i = 0; i < hourList.size(); i++) {
                RSStoreHours storeHours = RSStoreHours.instanceFromLinkedDictionary(hourList.get(i));

                // The null check guards the isToday read, so a null entry can never become today's
                // hours.
                if (storeHours != null && storeHours.isToday) {
                    todaysHours = storeHours;
                }

                // Added even when the factory returned null, so hours keeps one slot per response
                // entry and its indexes match the response list.
                hours.add(storeHours);
            }
        }

        // Every list above is assigned even when empty, so consumers can iterate them without null
        // checks.
        RSStoreExpanded storeExpanded = new RSStoreExpanded();
        storeExpanded.coupons = coupons;
        storeExpanded.keywords = keywords;
        storeExpanded.rewards = rewards;
        storeExpanded.locations = locations;
        storeExpanded.links = links;
        storeExpanded.photos = photos;
        storeExpanded.events = events;
        storeExpanded.reviews = reviews;
        storeExpanded.hours = hours;
        storeExpanded.todaysHours = todaysHours;
        // Cast directly, so a missing about key leaves null.
        storeExpanded.about = (String) response.response.get("about");
        // Rating is expected as a string: parseDouble turns "4.5" into 4.5. A missing key skips
        // this block, and a non-numeric or non-string value throws inside the try, leaving rating
        // at the model's default.
        if (response.response.containsKey("rating")) {
            try{
                storeExpanded.rating = Double.parseDouble((String) response.response.get("rating"));
            }catch (Exception ex){

            }
        }
        if (response.response.containsKey("chat")) {
            try{
                // The chat is assigned before decryptChat runs, so if decryptChat throws, the
                // exception is swallowed and the chat stays on the store as parsed.
                storeExpanded.chat = RSChat.instanceFromLinkedDictionary((LinkedTreeMap<String, Object>) response.response.get("chat"));
                RSApplication.getInstance().decryptChat(storeExpanded.chat);
            }catch (Exception ex){

            }
        }
        // A nearbyLocation that fails to parse is ignored and the field stays unset.
        if (response.response.containsKey("nearbyLocation")) {
            try {
                storeExpanded.nearbyLocation = RSLocation.instanceFromLinkedDictionary((LinkedTreeMap<String, Object>) response.response.get("nearbyLocation"));
            }catch (Exception ex){

            }
        }

        // These counters are cast straight to Double, so a missing key gives null rather than
        // zero, and readers must handle null.
        storeExpanded.numberOfPoints = (Double) response.response.get("numberOfPoints");
        storeExpanded.numberOfVisits = (Double) response.response.get("numberOfVisits");
        storeExpanded.lastStoreVisit = (String) response.response.get("lastStoreVisit");
        storeExpanded.numberOfUserCheckins = (Double) response.response.get("numberOfUserCheckins");
        storeExpanded.numberOfPointsTillNexReward = (Double) response.response.get("numberOfPointsTillNexReward");

        // Each flag becomes false when its key is absent or its value is null, so these store
        // flags are never null.
        storeExpanded.usesBeacons = isTrue(response.response, "usesBeacons");
        storeExpanded.storeFavorite = isTrue(response.response, "storeFavorite");
        storeExpanded.storeHasRewards = isTrue(response.response, "storeHasRewards");
        storeExpanded.messagesEnabled = isTrue(response.response, "messagesEnabled");
        storeExpanded.hasDistance = isTrue(response.response, "hasDistance");
        storeExpanded.canCheckin = isTrue(response.response, "canCheckin");
        storeExpanded.hasCheckedInToday = isTrue(response.response, "hasCheckedInToday");
        storeExpanded.hasRecordedSentimentToday = isTrue(response.response, "hasRecordedSentimentToday");

        storeExpanded.storeMenuTitle = (String) response.response.get("storeMenuTitle");
        storeExpanded.storeMenuLink = (String) response.response.get("storeMenuLink");
        storeExpanded.storeImageCoverURL = (String) response.response.get("storeImageCoverURL");

        return storeExpanded;
    }

    /**
     * Reads a flag from a response map and maps a missing key or null value to false; the stored
     * value is expected to be a Boolean.
     */
    public static Boolean isTrue(TreeMap map, String fieldName){
        Boolean result = (Boolean)map.get(fieldName);
        if(result == null){
            return false;
        }

        return result;
    }

    /**
     * Builds the home highlight model in two steps. First it builds the shared stacked sections
     * with generateStackedView and converts them into an RSHighlightStackedView. Then it adds the
     * two highlight-only lists read from the same response.
     */
    public static RSHighlightStackedView generateHighlightView(RSResponseMap response) {
        RSHighlightStackedView highlightView = RSHighlightStackedView.generateFromStackedView(generateStackedView(response));

        // top favorite stores
        highlightView.topFavorites = new ArrayList<>();
        // Top favorites reuse the store factory, so each entry has the same shape as an item in
        // the stores list.
        ArrayList<LinkedTreeMap<String, Object>> storeList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("topFavorites");
        if (storeList != null) {
            for (int i = 0; i < storeList.size(); i++) {
                RSStore store = RSStore.instanceFromLinkedDictionary(storeList.get(i));
                highlightView.topFavorites.add(store);
            }
        }

        // highlights
        highlightView.highlights = new ArrayList<>();
        // Each highlight entry becomes its own container; a missing highlights key leaves the list
        // empty.
        ArrayList<LinkedTreeMap<String, Object>> highlightList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("highlights");
        if (highlightList != null) {
            for (int i = 0; i < highlightList.size(); i++) {
                RSHighlightContainer highlightStack = RSHighlightContainer.instanceFromLinkedDictionary(highlightList.get(i));
                highlightView.highlights.add(highlightStack);
            }
        }

        return highlightView;
    }

    /**
     * Builds the stacked feed: coupons, stores, advertisements, their display order and events,
     * plus optional checkin and message objects. generateHighlightView also uses this method for
     * its shared sections.
     */
    public static RSStackedView generateStackedView(RSResponseMap response) {
        ArrayList<RSCoupon> coupons = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> couponList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("coupons");
        if (couponList != null) {
            for (int i = 0; i < couponList.size(); i++) {
                coupons.add(RSCoupon.instanceFromLinkedDictionary(couponList.get(i)));
            }
        }

        // stores
        ArrayList<RSStore> stores = new ArrayList<>();
        // Stores are appended in response order; no entry is filtered or singled out.
        ArrayList<LinkedTreeMap<String, Object>> storeList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("stores");
        if (storeList != null) {
            for (int i = 0; i < storeList.size(); i++) {
                stores.add(RSStore.instanceFromLinkedDictionary(storeList.get(i)));
            }
        }

        // advertisements
        ArrayList<RSAdvertisement> ads = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> adList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("advertisements");
        if (adList != null) {
            for (int i = 0; i < adList.size(); i++) {
                ads.add(RSAdvertisement.instanceFromLinkedDictionary(adList.get(i)));
            }
        }

        // advertising order
        ArrayList<Object> orderStr = (ArrayList<Object>) response.response.get("advertisingOrder");
        ArrayList<Integer> order = new ArrayList<>();
        // Order entries are converted through their string form, so a value "3" becomes the
        // integer 3. A missing key yields an empty order list.
        if (orderStr != null) {
            for (int i = 0; i < orderStr.size(); i++) {
                order.add(Integer.parseInt(orderStr.get(i).toString()));
            }
        }

        // events
        ArrayList<RSEvent> events = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> eventsList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("events");
        if (eventsList != null) {
            for (int i = 0; i < eventsList.size(); i++) {
                events.add(RSEvent.instanceFromLinkedDictionary(eventsList.get(i)));
            }
        }

        // As in the store view, all four lists are non-null; externalLink is a plain string that
        // is null when absent.
        RSStackedView stackedView = new RSStackedView();
        stackedView.coupons = coupons;
        stackedView.stores = stores;
        stackedView.advertisements = ads;
        stackedView.advertisingOrder = order;
        stackedView.events = events;
        stackedView.externalLink = (String) response.response.get("externalLink");

        // checkin and message stay unset unless their keys are present. Unlike in the store view,
        // a parse failure here is not caught and reaches the caller.
        if(response.response.containsKey("checkin")) {
            stackedView.checkin = RSCheckin.instanceFromLinkedDictionary((LinkedTreeMap<String, Object>) response.response.get("checkin"));
        }

        if(response.response.containsKey("message")) {
            stackedView.message = RSChat.instanceFromLinkedDictionary((LinkedTreeMap<String, Object>) response.response.get("message"));
        }

        return stackedView;
    }

    /**
     * Builds the user's rewards screen from the stores and rewards lists, each empty when its key
     * is missing.
     */
    public static RSUserRewardsView generateUserRewardsView(RSResponseMap response) {
        ArrayList<RSStore> stores = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> storeList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("stores");
        if (storeList != null) {
            for (int i = 0; i < storeList.size(); i++) {
                stores.add(RSStore.instanceFromLinkedDictionary(storeList.get(i)));
            }
        }

        ArrayList<RSReward> rewards = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> rewardList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("rewards");
        if (rewardList != null) {
            for (int i = 0; i < rewardList.size(); i++) {
                rewards.add(RSReward.instanceFromLinkedDictionary(rewardList.get(i)));
            }
        }

        RSUserRewardsView rewardsView = new RSUserRewardsView();
        rewardsView.rewards = rewards;
        rewardsView.stores = stores;
        return rewardsView;
    }

    /**
     * Builds the referral screen model from coupons, stores and rewards, plus three redeem strings
     * copied as they are; any of the strings is null when its key is missing.
     */
    public static RSReferral generateReferralView(RSResponseMap response) {
        ArrayList<RSCoupon> coupons = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> couponList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("coupons");
        if (couponList != null) {
            for (int i = 0; i < couponList.size(); i++) {
                coupons.add(RSCoupon.instanceFromLinkedDictionary(couponList.get(i)));
            }
        }

        // stores
        ArrayList<RSStore> stores = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> storeList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("stores");
        if (storeList != null) {
            for (int i = 0; i < storeList.size(); i++) {
                stores.add(RSStore.instanceFromLinkedDictionary(storeList.get(i)));
            }
        }


        ArrayList<RSReward> rewards = new ArrayList<>();
        ArrayList<LinkedTreeMap<String, Object>> rewardList = (ArrayList<LinkedTreeMap<String, Object>>) response.response.get("rewards");
        if (rewardList != null) {
            for (int i = 0; i < rewardList.size(); i++) {
                rewards.add(RSReward.instanceFromLinkedDictionary(rewardList.get(i)));
            }
        }

        // advertising order
        ArrayList<Object> orderStr = (ArrayList<Object>) response.response.get("advertisingOrder");
        ArrayList<Integer> order = new ArrayList<>();
        if (orderStr != null) {
            for (int i = 0; i < orderStr.size(); i++) {
               order.add(Integer.parseInt(orderStr.get(i).toString()));
            }
        }

        RSReferral referralView = new RSReferral();
        referralView.coupons = coupons;
        referralView.stores = stores;
        referralView.rewards = rewards;
        referralView.redeemMessageTitle = (String) response.response.get("redeemMessageTitle");
        referralView.redeemURL = (String) response.response.get("redeemURL");
        referralView.redeemUserMessage = (String) response.response.get("redeemUserMessage");
        return referralView;
    }
}
