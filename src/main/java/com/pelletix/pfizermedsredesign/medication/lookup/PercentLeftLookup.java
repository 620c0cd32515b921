/*
 * Holds one shared map from each of the five localized percent-left labels to 10, 20, 30, 40 or
 * 50, read from string resources when the instance is built; getPercentage looks a label up and
 * reloads once on a miss.
 */
package com.pelletix.pfizermedsredesign.medication.lookup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

import java.util.HashMap;

/**
 * Singleton that maps the localized "percent left" refill labels to their percentages.
 */
public class PercentLeftLookup {

    private final HashMap<String, Integer> percentByLabel = new HashMap<>();
    private static PercentLeftLookup instance;

    private PercentLeftLookup() {
        loadPercentages();
    }

    /**
     * Built on the first call, which needs the application context to exist, and reused
     * afterwards.
     */
    public static PercentLeftLookup getInstance() {
        if (instance == null)
            instance = new PercentLeftLookup();
        return instance;
    }

    private void loadPercentages() {
        percentByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.ten_per), 10);
        percentByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.twenty_per), 20);
        percentByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.thirty_per), 30);
        percentByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.fourty_per), 40);
        percentByLabel.put(PfizerMedsApplication.getAppContext().getString(R.string.fifty_per), 50);
    }

    /**
     * label must be one of the five loaded texts, as with DaysLeftLookup.getDays.
     */
    public int getPercentage(String label) {
        // A miss re-puts all five labels from the current resources; keys loaded earlier stay, so
        // labels of an earlier locale still resolve.
        if (!percentByLabel.containsKey(label)) {
            loadPercentages();
        }
        // If the label is still absent, get returns null and unboxing it to int throws a
        // NullPointerException.
        return percentByLabel.get(label);
    }
}
