/*
 * Converts a refill reminder label to a numeric code and back: codes 1 to 5 belong to the
 * days-left labels, 6 to 10 to the ten_per through fifty_per labels, and 11 to everything else.
 * Both directions read the strings from resources on each call, so they follow the current
 * language without any cached table.
 */
package com.pelletix.pfizermedsredesign.medication.lookup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

/**
 * Converts between refill reminder labels and their numeric codes; 11 means not applicable.
 */
public class RefillCodeMapper {
    private static RefillCodeMapper instance;

    /**
     * Holds no state; the singleton only gives callers one shared object.
     */
    private RefillCodeMapper() {}

    public static RefillCodeMapper getInstance() {
        if (instance == null)
            instance = new RefillCodeMapper();
        return instance;
    }

    /**
     * Compares the label, ignoring case, against each text in turn and returns the first match, so
     * ten_per is tried before the days-left labels. Example: the current three_days_left text in
     * any letter case gives 3, while an unrecognised text, the not-applicable label or a label
     * from an earlier language gives 11. A null label throws NullPointerException at the first
     * equalsIgnoreCase.
     */
    public int getCodeForLabel(String label) {
        if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.ten_per))) {
            return 6;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.twenty_per))) {
            return 7;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.thirty_per))) {
            return 8;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.fourty_per))) {
            return 9;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.fifty_per))) {
            return 10;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.one_days_left))) {
            return 1;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.two_days_left))) {
            return 2;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.three_days_left))) {
            return 3;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.four_days_left))) {
            return 4;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.five_days_left))) {
            return 5;
        } else if (label.equalsIgnoreCase(PfizerMedsApplication.getAppContext().getString(R.string.not_applicable_refill))) {
        }
        return 11;
    }

    /**
     * Reverses getCodeForLabel for codes 1 to 10 and returns the current language's text. Any
     * other code, such as 0, 11 or a negative value, falls through to the not-applicable label,
     * which getCodeForLabel maps back to 11.
     */
    public String getLabelForCode(int code) {
        switch (code) {
            case 1:
                return PfizerMedsApplication.getAppContext().getString(R.string.one_days_left);

            case 2:
                return PfizerMedsApplication.getAppContext().getString(R.string.two_days_left);

            case 3:
                return PfizerMedsApplication.getAppContext().getString(R.string.three_days_left);

            case 4:
                return PfizerMedsApplication.getAppContext().getString(R.string.four_days_left);

            case 5:
                return PfizerMedsApplication.getAppContext().getString(R.string.five_days_left);

            case 6:
                return PfizerMedsApplication.getAppContext().getString(R.string.ten_per);

            case 7:
                return PfizerMedsApplication.getAppContext().getString(R.string.twenty_per);

            case 8:
                return PfizerMedsApplication.getAppContext().getString(R.string.thirty_per);

            case 9:
                return PfizerMedsApplication.getAppContext().getString(R.string.fourty_per);

            case 10:
                return PfizerMedsApplication.getAppContext().getString(R.string.fifty_per);
        }
        return PfizerMedsApplication.getAppContext().getString(R.string.not_applicable_refill);
    }
}
