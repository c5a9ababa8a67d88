/*
 * Builds the coupon pager's tabs from the current affiliate's two flags, national and local
 * coupons enabled. getCount, getItemTitle and getItem each read the flags again on every call and
 * must agree: when both are on, position 0 is national and position 1 is local; when only one is
 * on, there is a single tab. getItem first asks the base class for a fragment already registered
 * at that position and only creates and registers a new one when none exists.
 */
package com.gartefen.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gartefen.fragments.RSCouponsLocalFragment;
import com.gartefen.fragments.RSCouponsNationalFragment;
import com.gartefen.fragments.RSDefaultFragment;
import com.gartefen.view.RSApplication;

public class RSCouponViewAdapter extends SmartFragmentStatePagerAdapter {

    private FragmentManager _manager;
    private Bundle _savedInstanceState;

    public RSCouponViewAdapter(FragmentManager fragmentManager, Bundle savedInstanceState){
        super(fragmentManager);
        _manager = fragmentManager;
        _savedInstanceState = savedInstanceState;
    }

    @Override
    public int getCount() {

        // Each enabled flag adds one tab, so the count is 0, 1 or 2; with both flags on it is 2,
        // and with neither the pager has no pages.
        int tabs = 0;
        if(RSApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled){
            tabs++;
        }
        if(RSApplication.getInstance().getCurrentAffiliate().localCouponsEnabled){
            tabs++;
        }
        return tabs;
    }

    /**
     * With a single tab, the title names the enabled kind: local gives "Local Deals" and national
     * gives "Hot Deals". In the two-tab case, any position other than 0 or 1 falls through to
     * "National".
     */
    public CharSequence getItemTitle(int position){
        if(RSApplication.getInstance().getCurrentAffiliate().bothNationalAndLocal()){
            switch(position){
                case 0:
                    return "National";
                case 1:
                    return "Local";
            }
        }else{
            if(RSApplication.getInstance().getCurrentAffiliate().localCouponsEnabled){
                return "Local Deals";
            }else if(RSApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled){
                return "Hot Deals";
            }else{
                return "National";
            }
        }
        return "National";
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItemTitle(position);
    }


    @Override
    public Fragment getItem(int position) {

        // A fragment registered earlier for this position is reused, so paging back returns the
        // same instance; the cast requires every registered fragment to be an RSDefaultFragment.
        RSDefaultFragment newFrag = (RSDefaultFragment)getRegisteredFragment(position);
        if(newFrag == null) {

            if(RSApplication.getInstance().getCurrentAffiliate().bothNationalAndLocal()){
                switch (position) {
                    case 0:
                        newFrag = new RSCouponsNationalFragment();
                        break;
                    case 1:
                        newFrag = new RSCouponsLocalFragment();
                        break;
                }
            }else{
                if(RSApplication.getInstance().getCurrentAffiliate().nationalCouponsEnabled){
                    newFrag = new RSCouponsNationalFragment();
                }else if(RSApplication.getInstance().getCurrentAffiliate().localCouponsEnabled){
                    newFrag = new RSCouponsLocalFragment();
                }

            }
            // Registering the new fragment is what lets the lookup above find it on the next call
            // for this position.
            setRegisteredFragment(newFrag,position);
        }

        return newFrag;

    }
}
