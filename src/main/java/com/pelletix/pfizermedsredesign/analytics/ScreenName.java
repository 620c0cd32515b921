/*
 * Defines a closed set of screen name constants whose text, read through toString, is what the
 * analytics code records. In AnalyticsTracker.sendEvent a ScreenName is the event category: its
 * text becomes the Google Analytics category and one part of the key built by buildKey, so
 * changing a string here changes both. The private constructor keeps these constants the only
 * instances.
 */
package com.pelletix.pfizermedsredesign.analytics;

public class ScreenName {
    public static final ScreenName history = new ScreenName("History");
    public static final ScreenName contactUs = new ScreenName("Contact us");
    public static final ScreenName dashboard = new ScreenName("Dashboard");
    public static final ScreenName viewAll = new ScreenName("View All");
    public static final ScreenName inbox = new ScreenName("Inbox");
    public static final ScreenName myMeds = new ScreenName("My Meds");
    public static final ScreenName medicationProfile = new ScreenName("Medication Profile");
    public static final ScreenName settings = new ScreenName("Settings");
    public static final ScreenName pfizerMedicine = new ScreenName("Pfizer Medicine");
    public static final ScreenName exportHistory = new ScreenName("Export History");
    public static final ScreenName getStarted = new ScreenName("Get Started");
    public static final ScreenName termsAndPrivacy = new ScreenName("Terms and Privacy");
    public static final ScreenName medicine = new ScreenName("Medicine");
    public static final ScreenName mood = new ScreenName("Mood");
    public static final ScreenName enterMedication = new ScreenName("Enter Medication");
    /**
     * This constant has the same text as pfizerMedicine, so events sent with either one carry the
     * identical category and key and cannot be told apart in the recorded data.
     */
    public static final ScreenName pfizerMedicineLabel = new ScreenName("Pfizer Medicine");
    public static final ScreenName nonPfizerMedicine = new ScreenName("Non Pfizer Medicine");
    public static final ScreenName scanMedication = new ScreenName("Scan Medication");
    public static final ScreenName document = new ScreenName("Document");
    public static final ScreenName audio = new ScreenName("Audio");
    public static final ScreenName productImage = new ScreenName("Product Image");
    public static final ScreenName adverseEvent = new ScreenName("Adverse Event");
    public static final ScreenName injectionSiteTotal = new ScreenName("Injection Site Total");
    public static final ScreenName activeMedicine = new ScreenName("Active Medicine");
    public static final ScreenName completeMedicine = new ScreenName("Complete Medicine");
    public static final ScreenName reminder = new ScreenName("Reminder");
    public static final ScreenName partialDoseMedicineList = new ScreenName("Partial dose medicine list");
    public static final ScreenName googleAnalytics = new ScreenName("Google Analytics");
    public static final ScreenName applicationLaunch = new ScreenName("Application Launch");
    private final String value;

    /**
     * Private, so new screen names can only be added as constants in this class.
     */
    private ScreenName(String s) {
        value = s;
    }

    @Override
    public String toString() {
        // Returns the display text unchanged; this is the only way callers can read the value.
        return value;
    }
}
