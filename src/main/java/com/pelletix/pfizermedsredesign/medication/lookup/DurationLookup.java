/*
 * Lazily created singleton that maps the localized duration labels to day counts from 10 to 60, in
 * steps of ten.
 */
package com.pelletix.pfizermedsredesign.medication.lookup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

import java.util.HashMap;

public class DurationLookup {

    private static DurationLookup instance = null;
    private final HashMap<String, Integer> durationMap;

    private DurationLookup() {
        durationMap = new HashMap<>();
        populateDurations();
    }

    public static DurationLookup getInstance() {
        if (instance == null) {
            instance = new DurationLookup();
        }

        return instance;
    }

    /**
     * Keys are resolved once from the app's resources, so labels in a language chosen later will
     * not match them.
     */
    private void populateDurations() {
        durationMap.put(PfizerMedsApplication.getAppContext().getResources().getString(R.string.ten_days),
                10);
        durationMap.put(PfizerMedsApplication.getAppContext().getResources().getString(R.string.twenty_days),
                20);
        durationMap.put(PfizerMedsApplication.getAppContext().getResources().getString(R.string.thirty_days),
                30);
        durationMap.put(PfizerMedsApplication.getAppContext().getResources().getString(R.string.fourty_days),
                40);
        durationMap.put(PfizerMedsApplication.getAppContext().getResources().getString(R.string.fifty_days),
                50);
        durationMap.put(PfizerMedsApplication.getAppContext().getResources().getString(R.string.sixty_days),
                60);
    }

    public int getDurationDays(String label) {
        if (durationMap.isEmpty()) {
            populateDurations();
        }
        // An unknown label gives null from the map, and unboxing that null to int throws
        // NullPointerException.
        return durationMap.get(label);
    }
}
