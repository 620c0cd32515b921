/*
 * Lazily created singleton that converts between localized frequency labels and numeric codes 1 to
 * 7: every day 1, every other day 2, weekly 3, every other week 4, bi-weekly 5, monthly 6, custom
 * 7.
 */
package com.pelletix.pfizermedsredesign.medication.lookup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

public class FrequencyHelper {

    private static FrequencyHelper instance = null;

    private FrequencyHelper() {

    }

    public static FrequencyHelper getInstance() {
        if (instance == null) {
            instance = new FrequencyHelper();
        }

        return instance;
    }

    /**
     * Matches case-insensitively against strings of the current locale, so a label saved in
     * another language does not match. Unmatched names return 1, the every-day code, which
     * getFrequencyLabel maps back to the every-day label.
     */
    public int getFrequencyCode(String name) {
        if(name.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_day))) {
            return 1;
        } else if(name.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_other_day))) {
            return 2;
        } else if(name.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.frequency_weekly))) {
            return 3;
        } else if(name.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_other_week))) {
            return 4;
        } else if(name.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.frequency_bi_weekly))) {
            return 5;
        } else if(name.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.frequency_monthly))) {
            return 6;
        } else if(name.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.frequency_cutom))) {
            return 7;
        }

        return 1;
    }

    /**
     * Inverse of getFrequencyCode. Code 1, and any code outside 2 to 7, gives the every-day label.
     */
    public String getFrequencyLabel(int frequency) {
        switch (frequency) {
            case 2:
                return PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_other_day);
            case 3:
                return PfizerMedsApplication.getAppContext().getString(R.string.frequency_weekly);
            case 4:
                return PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_other_week);
            case 5:
                return PfizerMedsApplication.getAppContext().getString(R.string.frequency_bi_weekly);
            case 6:
                return PfizerMedsApplication.getAppContext().getString(R.string.frequency_monthly);
            case 7:
                return PfizerMedsApplication.getAppContext().getString(R.string.frequency_cutom);
            default:
                return PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_day);
        }
    }
}
