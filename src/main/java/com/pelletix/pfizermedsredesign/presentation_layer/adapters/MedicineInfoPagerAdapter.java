/*
 * Supplies the two pages of a ViewPager: active dosages at position 0 and completed dosages at
 * position 1. FragmentStatePagerAdapter asks getItem whenever a page has to be created, so each
 * call builds a new fragment.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.ActiveDosageListFragment;
import com.pelletix.pfizermedsredesign.presentation_layer.dashboard.CompletedDosageFragment;

public class MedicineInfoPagerAdapter extends FragmentStatePagerAdapter {

    public MedicineInfoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            return new ActiveDosageListFragment();
        } else if (position == 1) {
            return new CompletedDosageFragment();
        }
        // Not reached while getCount returns 2; adding a page needs both a branch here and a
        // higher count.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
