package com.pelletix.pfizermedsredesign.medication.lookup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

import java.util.HashMap;

/**
 * Singleton that maps the localized "days left" labels to their day counts.
 */
public class DaysLeftLookup {

    private final HashMap<String, Integer> daysByLabel = new HashMap<>();
    private static DaysLeftLookup instance;

    private DaysLeftLookup() {
        loadDays();
    }

    public static DaysLeftLookup getInstance() {
        if (instance == null)
            instance = new DaysLeftLookup();
        return instance;
    }

    private void loadDays() {
        daysByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.five_days_left), 5);
        daysByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.four_days_left), 4);
        daysByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.three_days_left), 3);
        daysByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.two_days_left), 2);
        daysByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.one_days_left), 1);
    }

    /**
     * label must be one of the five texts of the current language; a label not loaded yet, such
     * as one of a language chosen since, reloads them. Any other value, including null, makes get
     * return null, and unboxing that to int throws NullPointerException. The counts 1 to 5 equal
     * RefillCodeMapper's codes for the same labels.
     */
    public int getDays(String label) {
        if (!daysByLabel.containsKey(label)) {
            loadDays();
        }
        return daysByLabel.get(label);
    }
}
