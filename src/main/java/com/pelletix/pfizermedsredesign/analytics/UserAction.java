/*
 * Defines a closed set of user action constants, each holding the text that toString returns.
 * AnalyticsTracker.sendEvent uses that text as the Google Analytics event action and passes it,
 * together with the category and label, into buildKey, so the exact wording, spacing and
 * capitalisation of each string affect what is recorded and how keys match earlier data. The
 * private constructor means only the constants declared here exist, and since equals is not
 * overridden, actions compare by identity.
 */
package com.pelletix.pfizermedsredesign.analytics;

public class UserAction {

    /**
     * The day, week and month segment actions share a pattern but differ in capitalisation, and
     * that difference is kept in the recorded text because nothing here normalises case.
     */
    public static final UserAction tapDaySegment = new UserAction("Tap on day segment");
    public static final UserAction tapWeekSegment = new UserAction("Tap on Week segment");
    public static final UserAction tapMonthSegment = new UserAction("Tap on month segment");
    public static final UserAction tapExportHistoryIcon = new UserAction("Tap on Export History icon");
    public static final UserAction tapEmailUs = new UserAction("Tap on Email us button");
    public static final UserAction tapCallUs = new UserAction("Tap on call us button");
    public static final UserAction tapLink = new UserAction("Tap on link");
    public static final UserAction tapDateRight = new UserAction("Tap date right button");
    public static final UserAction tapDateLeft = new UserAction("Tap date left button");
    public static final UserAction tapAddMedicationButton = new UserAction("Tap on add medication button");
    public static final UserAction tapPartialDoseNotification = new UserAction("Tap on Partial dose notification"+
            "button");
    public static final UserAction tapMedicineItem = new UserAction("Tap on Medicine item");
    public static final UserAction tapTake = new UserAction("Tap Take button");
    public static final UserAction tapUntake = new UserAction("Tap unTake button");
    // MOOD
    public static final UserAction goodEmoticon = new UserAction("GOOD emoticon tapped");
    public static final UserAction okEmoticon = new UserAction("OK emoticon tapped");
    public static final UserAction badEmoticon = new UserAction("BAD emoticon tapped");
    public static final UserAction worstEmoticon = new UserAction("WORST emoticon tapped");
    // MOOD END
    public static final UserAction tapInboxIcon = new UserAction("Tap on inbox icon");
    public static final UserAction tapInboxMessage = new UserAction("Tap on Inbox message");
    public static final UserAction tapInboxMessageDelete = new UserAction("Tap on Inbox message delete");
    public static final UserAction tapAddMedicationIcon = new UserAction("Tap on add medication icon");
    public static final UserAction tapAddMedicineIcon = new UserAction("Tap on 'Add Medicine' icon");
    public static final UserAction tapActiveMedicine = new UserAction("Tap on medicine from active medicine list");
    public static final UserAction tapCompleteMedicine = new UserAction("Tap on medicine from  Complete medicine list");
    public static final UserAction tapTakeNow = new UserAction("Tap on Take now button");
    public static final UserAction tapViewMore = new UserAction("Tap on View more button");
    public static final UserAction tapViewLess = new UserAction("Tap on View less button");
    public static final UserAction tapViewAll = new UserAction("Tap on view all button");
    public static final UserAction tapInjectionDiary = new UserAction("Tap on injection Dairy button");
    public static final UserAction tapAdverseEvent = new UserAction("Tap on Adverse Event button");
    public static final UserAction tapLanguage = new UserAction("Tap on Language button");
    public static final UserAction tapTermsPrivacy = new UserAction("Tap on Terms & Privacy");
    public static final UserAction tapGoogleAnalytics = new UserAction("Tap on Google Analytics button");
    public static final UserAction tapRateUs = new UserAction("Tap on Rate us on Play store");
    public static final UserAction tapInvite = new UserAction("Tap on 'Invite' button");
    public static final UserAction tapNotificationOption = new UserAction("Tap on Notification option");
    public static final UserAction tapGoogleAnalyticsOption= new UserAction("Tap on Google analytics option");
    public static final UserAction tapSaveMedication = new UserAction("Tap on Save medication button");
    public static final UserAction tapInjectionSiteTotal = new UserAction("Tap on Injection Site Total button");
    public static final UserAction tapExport = new UserAction("Tap on Export button");
    public static final UserAction tapGetStarted = new UserAction("Tap on Get Started button");
    public static final UserAction tapIAgree = new UserAction("Tap on I Agree button");
    /**
     * Unlike most entries this text does not start with "Tap", describing an outcome rather than a
     * touch; the viewed and played actions below follow the same style.
     */
    public static final UserAction medicineScanned = new UserAction("Medicine scanned");
    public static final UserAction tapRefillOption = new UserAction("Tap on Refill option");
    /**
     * Split across two literals only for line length; the second literal begins with a space, so
     * the stored text reads as one sentence. The same holds for tapStopTakingMedicine below.
     */
    public static final UserAction tapNoThanksRefill = new UserAction("Tap on No Thanks option for Refill"+
            " Medication");
    public static final UserAction tapEnterMedicationIcon = new UserAction("Tap on Enter medication icon");
    public static final UserAction tapSearch = new UserAction("Tap on Search button");
    public static final UserAction tapHelp = new UserAction("Tap on help button");
    public static final UserAction tapScanMedicationIcon = new UserAction("Tap on Scan medication icon");
    /**
     * Capitalisation is not uniform in this group ("PDF viewed" versus "Image Viewed"), and since
     * the text is sent as is, the two forms stay distinct in analytics.
     */
    public static final UserAction pdfViewed = new UserAction("PDF viewed");
    public static final UserAction websiteViewed = new UserAction("Website viewed");
    public static final UserAction videoViewed = new UserAction("Video viewed");
    public static final UserAction audioPlayed = new UserAction("Audio Played");
    public static final UserAction imageViewed = new UserAction("Image Viewed");
    public static final UserAction tapEditMedicineIcon = new UserAction("Tap on Edit medicine icon");
    public static final UserAction tapReminder = new UserAction("Tap on Reminder button");
    public static final UserAction tapAddMedicineButton = new UserAction("Tap on Add Medicine button");
    /**
     * tapSaveMedication and tapSaveMedicationButton hold identical text, so hits from either
     * constant carry the same action and the same key.
     */
    public static final UserAction tapSaveMedicationButton = new UserAction("Tap on Save medication button");
    public static final UserAction tapStopMedicineIcon = new UserAction("Tap on STOP medicine icon");
    public static final UserAction tapStopTakingMedicine = new UserAction("Tap on STOP Taking Medicine from"+
            " STOP medication");
    public static final UserAction tapNeverMind = new UserAction("Tap on Never Mind from STOP medication");
    /**
     * Shorter, more general wording than tapMedicineItem, tapActiveMedicine and
     * tapCompleteMedicine; each is a separate constant with its own text, so they record as
     * different actions.
     */
    public static final UserAction tapMedicine = new UserAction("Tap on medicine");

    //*************************************************************//
    public static final UserAction tapMyMeds = new UserAction("Tap on My Meds");
    /**
     * The navigation actions in this group have counterparts in EventLabel with similar wording,
     * for instance tapSettings and settingsOptionTapped; the two texts are different strings and
     * nothing in this class links them.
     */
    public static final UserAction tapToday = new UserAction("Tap on Today");
    public static final UserAction tapInbox = new UserAction("Tap on Inbox");
    public static final UserAction tapHistory = new UserAction("Tap on History");
    public static final UserAction tapContactUs = new UserAction("Tap on Contact Us");
    public static final UserAction tapSettings = new UserAction("Tap on Settings");

    //*************************************************************//
    public static final UserAction applicationLaunched = new UserAction("Application Launched");
    /**
     * This action has fixed text, while EventLabel.refillReminderAddedFor holds a %s slot, so the
     * action stays constant and any detail has to go into the label.
     */
    public static final UserAction refillReminderAdded = new UserAction("Refill Reminder Added");

    /**
     * Assigned once in the constructor and final, so each action's text never changes at run time.
     */
    private final String value;
    
    /**
     * Private, so new actions can only be introduced as constants in this class.
     */
    private UserAction(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        // Returns the stored text unchanged; AnalyticsTracker.sendEvent reads each action only
        // through this method.
        return value;
    }
}
