/*
 * Expands one medicine's course into a list of dated Dosage records. getDosages and buildDosages
 * match the frequency label case-insensitively against localized strings, derive a day gap and
 * pick a builder. The getDosages builders split remainingPills into doses of up to pillsPerDose
 * pills and flag short doses as partial. The buildDosages builders use pillsPerDose as a countdown
 * and give each entry one pill. Each builder walks a Calendar from startDate and counts
 * courseDaysLeft down; when breakDays is not -1 and the count runs out, it jumps breakDays ahead.
 * Builders consume the mutable count fields, so a repeat call on one instance returns an empty
 * list.
 */
package com.pelletix.pfizermedsredesign.medication.lookup;

import android.content.Context;
import android.text.format.DateUtils;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.data_model.Dosage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DosageScheduler {

    private final String medicineId;
    /**
     * Not final: the buildDosages builders count it down to zero, while the getDosages builders
     * read it as the pill cap per dose.
     */
    private int pillsPerDose;
    private final Date startDate;
    private final int dosesPerDay;
    private final int customInterval;
    private final String frequencyLabel;
    private final int startDayOfWeek;
    private final int targetDayOfWeek;
    /**
     * The getDosages builders reduce this by one full pillsPerDose for every dose, so it may end
     * below zero.
     */
    private int remainingPills;
    /**
     * Doses already counted for today. When startDate is today they shorten the first day, and the
     * builders then clear or lower this value so that later days are full.
     */
    private int dosesCarriedOver;
    private final int courseDaysLeft;
    private final int breakDays;
    /**
     * Calendar.SATURDAY is 7, so this serves as the number of days in a week.
     */
    private final int daysInWeek = Calendar.SATURDAY;
    /**
     * Fixed term in the alternate-dose remainder formula of the two alternating-week builders.
     */
    private final int weekEndOffset = 6;

    public DosageScheduler(String frequencyLabel, int pillsPerDose, int remainingPills, Date startDate,
                           int dosesPerDay, int customInterval, int startDayOfWeek,
                           int targetDayOfWeek, String medicineId, int dosesCarriedOver,
                           int courseDaysLeft, int breakDays) {
        this.frequencyLabel = frequencyLabel;
        this.pillsPerDose = pillsPerDose;
        this.remainingPills = remainingPills;
        this.startDate = startDate;
        this.dosesPerDay = dosesPerDay;
        this.customInterval = customInterval;
        this.startDayOfWeek = startDayOfWeek;
        this.targetDayOfWeek = targetDayOfWeek;
        this.medicineId = medicineId;
        this.dosesCarriedOver = dosesCarriedOver;
        this.courseDaysLeft = courseDaysLeft;
        this.breakDays = breakDays;
    }

    /**
     * Makes two entries per week, one pill each: one on startDate's weekday and one on
     * targetDayOfWeek, until pillsPerDose entries are made. Each week takes seven days off
     * courseDaysLeft for the break check.
     */
    private ArrayList<Dosage> buildAlternatingWeekDosages() {
        int candidateDays = courseDaysLeft;
        ArrayList<Dosage> dosageList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        while (pillsPerDose > 0) {
            int stepDays;

            // A breakDays of -1 turns breaks off. Otherwise, once candidateDays reaches zero, the
            // calendar jumps breakDays ahead and the count restarts, with no entries made in that
            // pass.
            if (breakDays == -1 || candidateDays > 0) {
                candidateDays -= daysInWeek;
                stepDays = (targetDayOfWeek - startDayOfWeek);
            } else {
                candidateDays = courseDaysLeft;
                cal.add(Calendar.DAY_OF_MONTH, breakDays);
                continue;
            }

            int counter = 1;
            while (counter > 0 && pillsPerDose > 0) {
                counter--;
                Dosage dosage = createDosageForDate(cal, 1, 0);
                dosageList.add(dosage);
                pillsPerDose--;

                if (pillsPerDose > 0) {
                    Calendar alt = Calendar.getInstance();
                    if (stepDays < 0) {
                        // A target earlier in the week than the start lands in the following week.
                        // Example: start Thursday (5), target Monday (2) gives stepDays -3, and
                        // the alternate falls 4 days later, on Monday. The remainder 6 + 3 - 2 = 7
                        // then replaces stepDays; because it is non-negative, the end-of-week
                        // advance is a full week.
                        int primaryShift = stepDays + daysInWeek;
                        int remainder = weekEndOffset - stepDays - targetDayOfWeek;
                        alt.setTime(cal.getTime());
                        alt.add(Calendar.DAY_OF_MONTH, primaryShift);
                        stepDays = remainder;
                    } else {
                        alt.setTime(cal.getTime());
                        alt.add(Calendar.DAY_OF_MONTH, stepDays);
                    }
                    Dosage altDosage = createDosageForDate(alt, 1, 0);
                    dosageList.add(altDosage);
                    pillsPerDose--;
                }
            }

            // Moves a full week, unless stepDays is still negative because the pass ended before
            // an alternate entry; in that case it moves by the magnitude of stepDays.
            cal.add(Calendar.DAY_OF_MONTH, stepDays < 0 ? stepDays * -1 : daysInWeek);
        }

        return dosageList;
    }

    /**
     * Makes perDay one-pill entries on each dosing day, with dosing days cadenceDays apart. Here
     * pillsPerDose counts dosing days, not pills. Example: pillsPerDose 3, perDay 2 and cadence 1
     * give six entries over three consecutive days.
     */
    private ArrayList<Dosage> buildDailyDosages(int perDay, int cadenceDays) {
        int scheduleAllowance = courseDaysLeft;
        ArrayList<Dosage> dosageList = new ArrayList<>();
        Calendar progression = Calendar.getInstance();
        progression.setTime(startDate);

        while (pillsPerDose > 0) {
            int perDayCap;

            // Only the first pass can be shortened, since dosesCarriedOver is zeroed right after.
            // With 3 per day and 1 carried over, today gets 2 entries.
            if (DateUtils.isToday(startDate.getTime()) && dosesCarriedOver > 0) {
                perDayCap = perDay - dosesCarriedOver;
            } else {
                perDayCap = perDay;
            }

            dosesCarriedOver = 0;

            // Example: courseDaysLeft 21, cadence 1 and breakDays 7 give 21 dosing days. This pass
            // then skips 7 days and the allowance restarts at 21. A skipped pass does not count
            // against pillsPerDose.
            if (breakDays != -1 && scheduleAllowance <= 0) {
                scheduleAllowance = courseDaysLeft;
                progression.add(Calendar.DAY_OF_MONTH, breakDays);
                continue;
            }

            scheduleAllowance -= cadenceDays;

            while (perDayCap > 0 && pillsPerDose > 0) {
                perDayCap--;
                Dosage entry = createDosageForDate(progression, 1, 0);
                dosageList.add(entry);
            }

            pillsPerDose--;
            progression.add(Calendar.DAY_OF_MONTH, cadenceDays);
        }

        return dosageList;
    }

    /**
     * Returns the absolute value capped at perDose: (5, 2) gives 2, (1, 2) gives 1, (-3, 2) gives
     * 2.
     */
    private int clampToPillsPerDose(int sourceCount, int perDose) {
        if (sourceCount < 0) {
            sourceCount = sourceCount * -1;
        }

        if (sourceCount >= perDose) sourceCount = perDose;
        return sourceCount;
    }

    /**
     * Alternating-week schedule that spends remainingPills, pillsPerDose at a time, on the
     * start-weekday dose and the target-weekday dose.
     */
    private ArrayList<Dosage> buildBiWeeklyDosages() {
        int gatingCount = courseDaysLeft;
        ArrayList<Dosage> collection = new ArrayList<>();
        Calendar runner = Calendar.getInstance();
        runner.setTime(startDate);

        while (remainingPills > 0) {
            int stepDays;
            int perCellQty;
            if (breakDays == -1 || gatingCount > 0) {
                gatingCount -= daysInWeek;
                stepDays = (targetDayOfWeek - startDayOfWeek);
                perCellQty = 1;
            } else {
                gatingCount = courseDaysLeft;
                runner.add(Calendar.DAY_OF_MONTH, breakDays);
                continue;
            }

            int innerCounter = 0;
            while (innerCounter < perCellQty && remainingPills > 0) {
                int assignedThis = clampToPillsPerDose(remainingPills, pillsPerDose);
                int partialFlag = partialFlag(assignedThis, pillsPerDose);
                // A full pillsPerDose is taken off even for a partial dose, so remainingPills can
                // fall below zero, which ends the outer loop.
                remainingPills = remainingPills - pillsPerDose;
                Dosage dosage = createDosageForDate(runner, assignedThis, partialFlag);
                collection.add(dosage);
                innerCounter++;

                // Recomputed after the subtraction so the alternate dose gets what is left. For
                // example, 3 pills at 2 per dose give 2, then 1 marked partial.
                assignedThis = clampToPillsPerDose(remainingPills, pillsPerDose);
                partialFlag = partialFlag(assignedThis, pillsPerDose);

                if (remainingPills > 0) {
                    Calendar alternate = Calendar.getInstance();
                    if (stepDays < 0) {
                        int shift = stepDays + daysInWeek;
                        int remainder = weekEndOffset - stepDays - targetDayOfWeek;
                        alternate.setTime(runner.getTime());
                        alternate.add(Calendar.DAY_OF_MONTH, shift);
                        stepDays = remainder;
                    } else {
                        alternate.setTime(runner.getTime());
                        alternate.add(Calendar.DAY_OF_MONTH, stepDays);
                    }

                    Dosage altDosage = createDosageForDate(alternate, assignedThis, partialFlag);
                    collection.add(altDosage);
                    remainingPills = remainingPills - pillsPerDose;
                }
            }

            int advance = (stepDays < 0 ? stepDays * -1 : daysInWeek);
            runner.add(Calendar.DAY_OF_MONTH, advance);
        }

        return collection;
    }

    /**
     * Returns 1 when a dose gets fewer pills than max, else 0.
     */
    private int partialFlag(int assignedThis, int max) {
        return assignedThis >= max ? 0 : 1;
    }

    /**
     * Gives up to perCycle doses on each date, with dates gap days apart, until remainingPills is
     * spent; the loop ends only when pillsPerDose is positive. Example: 5 pills, 2 per dose,
     * perCycle 2 and gap 1 give 2 and 2 on day one, then 1 marked partial on day two.
     */
    private ArrayList<Dosage> generateDosages(int perCycle, int gap) {
        int usableDays = courseDaysLeft;
        ArrayList<Dosage> collection = new ArrayList<>();
        Calendar runner = Calendar.getInstance();
        runner.setTime(startDate);

        while (remainingPills > 0) {
            int cycleLimit;
            // As in buildDailyDosages, only the first date can be shortened.
            if (DateUtils.isToday(startDate.getTime()) && dosesCarriedOver > 0) {
                cycleLimit = perCycle - dosesCarriedOver;
            } else {
                cycleLimit = perCycle;
            }

            dosesCarriedOver = 0;

            // Break handling matches the other builders: courseDaysLeft counts down by gap for
            // each dosing date, and then breakDays are skipped.
            if (breakDays == -1 || usableDays > 0) {
                usableDays -= gap;
            } else {
                // Skip over the configured break window
                usableDays = courseDaysLeft;
                runner.add(Calendar.DAY_OF_MONTH, breakDays);
                continue;
            }

            int perIter = 0;
            while (perIter < cycleLimit && remainingPills > 0) {
                int assignedThis = clampToPillsPerDose(remainingPills, pillsPerDose);
                int partialFlag = partialFlag(assignedThis, pillsPerDose);
                remainingPills = remainingPills - pillsPerDose;

                Dosage scheduled = createDosageForDate(runner, assignedThis, partialFlag);
                collection.add(scheduled);
                // Pushes dosesCarriedOver below zero after the first date, so the carry-over check
                // stays false.
                dosesCarriedOver--;

                perIter++;
            }

            runner.add(Calendar.DAY_OF_MONTH, gap);
        }

        return collection;
    }

    private Dosage createDosageForDate(Calendar dateCal, int tabletsThisDose, int isPartialDose) {
        Calendar copyCal = Calendar.getInstance();
        // Monday-first weeks with 7 minimal days make WEEK_OF_YEAR count only full
        // Monday-to-Sunday weeks. Days before a year's first Monday fall in the prior year's last
        // week. Working on a copy leaves the caller's calendar settings untouched.
        copyCal.setFirstDayOfWeek(Calendar.MONDAY);
        copyCal.setMinimalDaysInFirstWeek(daysInWeek);
        copyCal.setTimeInMillis(dateCal.getTimeInMillis());

        int year = copyCal.get(Calendar.YEAR);
        int month = copyCal.get(Calendar.MONTH);
        int weekSlot = copyCal.get(Calendar.WEEK_OF_YEAR);
        return createDosage(copyCal.getTimeInMillis(), year, month, weekSlot, tabletsThisDose, isPartialDose);
    }

    private Dosage createDosage(long time, int yearNumber, int monthNumber, int weekNumber, int tabletCount, int partial) {
        Dosage dosage = new Dosage();
        dosage.setMedicineId(medicineId);
        dosage.setDosageDate(time);
        dosage.setYearNumber(yearNumber);
        dosage.setMonthNumber(monthNumber);
        dosage.setWeekNumber(weekNumber);
        // Every generated dosage starts active and marked as part of the latest course.
        dosage.setIsActive(1);
        dosage.setPillPerDose(tabletCount);
        dosage.setIsPartial(partial);
        dosage.setIsLatestCourse(1);
        return dosage;
    }

    /**
     * Returns null for an unrecognized label. The every-day label uses dosesPerDay doses per date,
     * and bi-weekly has its own builder. Every other label gives one dose per date with the
     * derived gap.
     */
    public ArrayList<Dosage> getDosages() {
        Context context = PfizerMedsApplication.getAppContext();
        int cadence;

        if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_every_other_day))) {
            cadence = 2;
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_every_day))) {
            cadence = 1;
            return generateDosages(dosesPerDay, cadence);
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_cutom))) {
            cadence = customInterval;
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_bi_weekly))) {
            return buildBiWeeklyDosages();
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_weekly))) {
            cadence = daysInWeek;
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_every_other_week))) {
            cadence = 14;
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_monthly))) {
            cadence = 30;
        } else {
            return null;
        }

        return generateDosages(1, cadence);
    }

    /**
     * Uses the same label mapping as getDosages, but builds one-pill entries counted by
     * pillsPerDose, and returns an empty list rather than null for an unknown label.
     */
    public ArrayList<Dosage> buildDosages() {
        ArrayList<Dosage> result = new ArrayList<>();
        Context context = PfizerMedsApplication.getAppContext();
        int intervalDays;

        if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_every_other_day))) {
            intervalDays = 2;
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_every_day))) {
            intervalDays = 1;
            return buildDailyDosages(dosesPerDay, intervalDays);
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_cutom))) {
            intervalDays = customInterval;
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_bi_weekly))) {
            return buildAlternatingWeekDosages();
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_weekly))) {
            intervalDays = daysInWeek;
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_every_other_week))) {
            intervalDays = 14;
        } else if (frequencyLabel.equalsIgnoreCase(context.getString(R.string.frequency_monthly))) {
            intervalDays = 30;
        } else {
            return result;
        }

        return buildDailyDosages(1, intervalDays);
    }
}
