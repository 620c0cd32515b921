/*
 * Maps each localized frequency label to an on unit, an off unit and an interval in days, stored
 * as FrequencyUnits entries in a table owned by the lazily built singleton. findOnUnit,
 * findOffUnit and findInterval each reload that table when the label is not yet a key, then read
 * one field of the matching entry through a private getter. A reload puts fresh entries over the
 * same keys without clearing the table, so labels from an earlier language stay next to the new
 * ones.
 */
package com.pelletix.pfizermedsredesign.medication.lookup;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

import java.util.HashMap;

/**
 * Singleton that maps localized frequency labels to their on/off units and interval in days.
 */
public class FrequencyUnits {

    /**
     * Keyed by the localized frequency labels, loaded again when a label is missing, such as one
     * of a language chosen since. Each value is a
     * FrequencyUnits entry whose own frequencies map stays empty.
     */
    private final HashMap<String, FrequencyUnits> frequencies = new HashMap<>();
    /**
     * Set only on entries; on the singleton itself these three stay null, null and 0.
     */
    private String onUnit;
    private String offUnit;
    /**
     * Days between doses, for example 2 for every other day, 14 for every other week and 30 for
     * monthly.
     */
    private int intervalDays;
    private static FrequencyUnits instance;

    /**
     * Only the singleton loads the table; entries use the three-argument constructor, so building
     * them inside loadFrequencies does not recurse.
     */
    private FrequencyUnits() {
        loadFrequencies();
    }
    private FrequencyUnits(String onUnit, String offUnit, int interval) {
        this.onUnit = onUnit;
        this.offUnit = offUnit;
        this.intervalDays = interval;
    }
    public static FrequencyUnits getInstance() {
        if (instance == null)
            instance = new FrequencyUnits();
        return instance;
    }

    private int getInterval() {
        return intervalDays;
    }
    private String getOnUnit() {
        return onUnit;
    }
    private String getOffUnit() {
        return offUnit;
    }

    /**
     * Every label and unit text is read from the current resources at call time, so a reload after
     * a language change stores that language's texts.
     */
    private void loadFrequencies() {
        frequencies.put(PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_day), new FrequencyUnits(PfizerMedsApplication.getAppContext().getString(R.string.unit_days_on), PfizerMedsApplication.getAppContext().getString(R.string.unit_days_off), 1));
        frequencies.put(PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_other_day), new FrequencyUnits(PfizerMedsApplication.getAppContext().getString(R.string.unit_days_on), PfizerMedsApplication.getAppContext().getString(R.string.unit_days_off), 2));
        frequencies.put(PfizerMedsApplication.getAppContext().getString(R.string.frequency_weekly), new FrequencyUnits(PfizerMedsApplication.getAppContext().getString(R.string.unit_week_on), PfizerMedsApplication.getAppContext().getString(R.string.unit_week_off), 7));
        frequencies.put(PfizerMedsApplication.getAppContext().getString(R.string.frequency_bi_weekly), new FrequencyUnits(PfizerMedsApplication.getAppContext().getString(R.string.unit_week_on), PfizerMedsApplication.getAppContext().getString(R.string.unit_week_off), 7));
        frequencies.put(PfizerMedsApplication.getAppContext().getString(R.string.frequency_every_other_week), new FrequencyUnits(PfizerMedsApplication.getAppContext().getString(R.string.unit_week_on), PfizerMedsApplication.getAppContext().getString(R.string.unit_week_off), 14));
        frequencies.put(PfizerMedsApplication.getAppContext().getString(R.string.frequency_monthly), new FrequencyUnits(PfizerMedsApplication.getAppContext().getString(R.string.unit_month_on), PfizerMedsApplication.getAppContext().getString(R.string.unit_month_off), 30));
        frequencies.put(PfizerMedsApplication.getAppContext().getString(R.string.frequency_cutom), new FrequencyUnits(PfizerMedsApplication.getAppContext().getString(R.string.unit_days_on), PfizerMedsApplication.getAppContext().getString(R.string.unit_days_off), 1));
    }
    /**
     * A label that is still missing after the reload makes get return null, and calling getOnUnit
     * on that null throws NullPointerException.
     */
    public String findOnUnit(String frequency) {
        if (!frequencies.containsKey(frequency)) {
            loadFrequencies();
        }
        if (frequency == null)
            return frequencies.get(PfizerMedsApplication.getAppContext().getString(R.string.days)).getOnUnit();
        return frequencies.get(frequency).getOnUnit();
    }

    /**
     * Same reload and missing-label behaviour as findOnUnit, but it returns the off-unit text.
     */
    public String findOffUnit(String frequency) {
        if (!frequencies.containsKey(frequency)) {
            loadFrequencies();
        }
        if (frequency == null)
            return frequencies.get(PfizerMedsApplication.getAppContext().getString(R.string.days)).getOffUnit();
        return frequencies.get(frequency).getOffUnit();
    }

    /**
     * Returns the interval for the label, for example 30 for the current monthly text; an unknown
     * label first triggers a reload, as in the unit finders.
     */
    public int findInterval(String frequency) {
        if (!frequencies.containsKey(frequency)) {
            loadFrequencies();
        }
        if (frequency == null)
            return frequencies.get(PfizerMedsApplication.getAppContext().getString(R.string.days)).getInterval();
        return frequencies.get(frequency).getInterval();
    }
}
