/*
 * Builds the tab set for a bottom-navigation pager from the current affiliate's feature flags. The
 * constructor calls generateMaps once, which gives each tab a consecutive position: Search first,
 * then Coupons, Local, Events and Categories only when their flags allow, and More last. Each tab
 * is added to nameMap, fragmentMap and bottomNavigationItems in the same step, so one position
 * finds its title, fragment and navigation item. The index getters let callers find the More,
 * rewards, coupon and primary tabs after construction, and getItem serves the fragment instances
 * built here.
 */
package com.gartefen.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gartefen.R;
import com.gartefen.fragments.RSCategoryFragment;
import com.gartefen.fragments.RSCouponsFragment;
import com.gartefen.fragments.RSDefaultFragment;
import com.gartefen.fragments.RSEventsFragment;
import com.gartefen.fragments.RSMenuFragment;
import com.gartefen.fragments.RSRewardsFragment;
import com.gartefen.fragments.RSSearchFragment;
import com.gartefen.util.navigation.AHBottomNavigationItem;
import com.gartefen.view.RSApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RSMainFragmentAdapter extends SmartFragmentStatePagerAdapter {

    private FragmentManager _manager;
    /**
     * Keyed by tab position; the key in both maps matches the item's index in
     * bottomNavigationItems because generateMaps fills all three together.
     */
    HashMap<Integer, String> nameMap = new HashMap<Integer, String>();
    HashMap<Integer, RSDefaultFragment> fragmentMap = new HashMap<Integer, RSDefaultFragment>();
    ArrayList<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
    /**
     * After generateMaps this is the position of More, the last tab, so the tab count is count +
     * 1.
     */
    int count = 0;
    int rewardsIndex = 0;
    /**
     * Position of the first optional tab that was enabled, or 1 (More) when none was.
     */
    int primaryIndex = 0;
    /**
     * Stays at its initial 0, which is Search's position, when neither coupon flag is set.
     */
    int couponIndex = 0;

    public ArrayList<AHBottomNavigationItem> getBottomNavigationItems(){
        return bottomNavigationItems;
    }

    public int getRewardsIndex(){
        return rewardsIndex;
    }

    public int getMoreIndex(){
        return count;
    }

    public int getPrimaryIndex(){
        return primaryIndex;
    }

    public int getCouponIndex(){
        return couponIndex;
    }

    private void generateMaps(){
        // Search always takes position 0; each enabled tab below first increments count and then
        // uses it as its position.
        count = 0;

        nameMap.put(count  , "Search");
        fragmentMap.put(count  , new RSSearchFragment());
        bottomNavigationItems.add(new AHBottomNavigationItem("Search", R.drawable.search));

        if (RSApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled ||
        RSApplication.getInstance().getCurrentAffiliate().localCouponsEnabled){
            count += 1;
            nameMap.put(count , "Coupons");
            fragmentMap.put(count , new RSCouponsFragment());
            bottomNavigationItems.add(new AHBottomNavigationItem("Coupons", R.drawable.cutting_coupon));
            // primaryIndex is only written while still 0, and every position after Search is at
            // least 1, so the earliest enabled tab keeps it.
            if (primaryIndex == 0){primaryIndex = count;}
            couponIndex = count;
        }

        if (RSApplication.getInstance().getCurrentAffiliate().rewardsEnabled) {
            count += 1;
            rewardsIndex = count;
            nameMap.put(count , "Local");
            fragmentMap.put(count , new RSRewardsFragment());
            bottomNavigationItems.add(new AHBottomNavigationItem("Local", R.drawable.nearby));
            if (primaryIndex == 0){primaryIndex = count;}
        }

        if (RSApplication.getInstance().getCurrentAffiliate().eventsEnabled) {
            count += 1;
            nameMap.put(count , "Events");
            fragmentMap.put(count , new RSEventsFragment());
            bottomNavigationItems.add(new AHBottomNavigationItem("Events", R.drawable.calendar));
            if (primaryIndex == 0){primaryIndex = count;}
        }

        if (RSApplication.getInstance().getCurrentAffiliate().categoriesEnabled) {
            count += 1;
            nameMap.put(count , "Categories");
            fragmentMap.put(count , new RSCategoryFragment());
            bottomNavigationItems.add(new AHBottomNavigationItem("Categories", R.drawable.category));
            if (primaryIndex == 0){primaryIndex = count;}
        }

        count+=1;
        nameMap.put(count , "More");
        fragmentMap.put(count , new RSMenuFragment());
        bottomNavigationItems.add(new AHBottomNavigationItem("More", R.drawable.slide));
        // When every optional flag is off, More lands at count 1 and primaryIndex becomes 1. With
        // only rewards and events on: Search 0, Local 1, Events 2, More 3, so rewardsIndex 1,
        // primaryIndex 1, getCount 4.
        if (primaryIndex == 0){primaryIndex = 1;}
    }


    public RSMainFragmentAdapter(FragmentManager fm) {
        super(fm);
        generateMaps();
    }

    @Override
    public int getCount() {
        // Positions run from 0 to count inclusive.
        return count + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pager titles are not used; getItemTitle supplies tab names instead.
        return null;
    }

    //Get Tab title
    public CharSequence getItemTitle(int position) {
        // Returns null for a position outside 0..count, since HashMap.get finds no key.
        return nameMap.get(position);
    }

    //-------------------Methods to get fragment that are already instantiated--------------------

    @Override
    public Fragment getItem(int position) {
        // Prefers a fragment already registered with the base adapter for this position.
        RSDefaultFragment fragment = (RSDefaultFragment) getRegisteredFragment(position);
        if (fragment == null) {
            // Otherwise uses the instance generateMaps built for this position, so each position
            // only ever yields that single instance, and passes it to setRegisteredFragment.
            fragment = fragmentMap.get(position);
            setRegisteredFragment(fragment, position);
        }
        return fragment;
    }

}
