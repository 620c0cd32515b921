/*
 * Defines a closed set of event label constants, each wrapping a fixed piece of text that toString
 * hands back unchanged. Because the constructor is private, the constants declared here are the
 * only instances, and with no equals override two labels are equal only when they are the same
 * constant. The text is what ends up in analytics, so editing a string changes the label recorded
 * from then on, while renaming a field does not.
 */
package com.pelletix.pfizermedsredesign.analytics;

public class EventLabel {

    public static final EventLabel daySegmentTapped = new EventLabel("day segment tapped");
    public static final EventLabel weekSegmentTapped = new EventLabel("Week segment tapped");
    public static final EventLabel monthSegmentTapped = new EventLabel("Month segment tapped");
    public static final EventLabel exportHistoryIconTapped = new EventLabel("Export History icon tapped");
    public static final EventLabel emailUsTapped = new EventLabel("Email us button tapped");
    public static final EventLabel callUsTapped = new EventLabel("Call us button tapped");
    public static final EventLabel linkTapped = new EventLabel("Link tapped");
    public static final EventLabel rightDateTapped = new EventLabel("right date button tapped");
    public static final EventLabel leftDateTapped = new EventLabel("left  date button tapped");
    public static final EventLabel addMedicationTapped = new EventLabel("add medication button tapped");
    public static final EventLabel moodEmoticonsTapped = new EventLabel("mood emoticons tapped");
    public static final EventLabel partialDoseNotificationTapped = new EventLabel("Partial dose notification button tapped");
    public static final EventLabel inboxIconTapped = new EventLabel("Inbox icon tapped");
    public static final EventLabel addMedicationIconTapped = new EventLabel("add medication icon tapped");
    public static final EventLabel addMedicineIconTapped = new EventLabel("Add Medicine icon tapped");
    public static final EventLabel viewAllTapped = new EventLabel("view all button tapped");
    public static final EventLabel termsPrivacyTapped = new EventLabel("Terms & Privacy button tapped");
    public static final EventLabel googleAnalyticsTapped = new EventLabel("Google Analytics button tapped");
    public static final EventLabel rateUsTapped = new EventLabel("Rate us on Play store tapped");
    public static final EventLabel inviteTapped = new EventLabel("Invite button tapped");
    /**
     * This text and the others ending in %s carry a format placeholder that toString returns with
     * the %s still in place, so a caller wanting the option or value in the label has to fill it
     * first, for example String.format(notificationOptionTapped.toString(), "On") gives
     * "Notification option tapped : On".
     */
    public static final EventLabel notificationOptionTapped = new EventLabel("Notification option tapped : %s");
    public static final EventLabel googleAnalyticsOptionTapped = new EventLabel("Google Analytics option tapped : %s");
    public static final EventLabel getStartedTapped = new EventLabel("Get Started button tapped");
    public static final EventLabel agreeTapped = new EventLabel("I Agree button tapped");
    public static final EventLabel enterMedicationIconTapped = new EventLabel("Enter medication icon tapped");
    public static final EventLabel helpTapped = new EventLabel("Help button tapped");
    public static final EventLabel scanMedicationIconTapped = new EventLabel("Scan medication icon tapped");
    public static final EventLabel myMedsOptionTapped = new EventLabel("My Meds option tapped");
    public static final EventLabel todayOptionTapped = new EventLabel("Today option tapped");
    public static final EventLabel inboxOptionTapped = new EventLabel("Inbox option tapped");
    public static final EventLabel historyOptionTapped = new EventLabel("History option tapped");
    public static final EventLabel contactUsTapped = new EventLabel("Contact Us tapped");
    public static final EventLabel settingsOptionTapped = new EventLabel("Settings option tapped");
    /**
     * The refill, barcode, product code, Din Number and medicine name labels follow the same
     * pattern of a fixed prefix, a colon and a %s slot for the specific value.
     */
    public static final EventLabel refillReminderAddedFor = new EventLabel("Refill Reminder Added for: %s");
    public static final EventLabel barcode = new EventLabel("Barcode : %s");
    public static final EventLabel productCode = new EventLabel("Product Code : %s");
    public static final EventLabel dinNumber = new EventLabel("Din Number : %s");
    public static final EventLabel medicineName = new EventLabel("Medicine Name : %s");
    public static final EventLabel applicationLaunched = new EventLabel("Application Launched");
    /**
     * Set once in the constructor and never changed, so each constant always reports the same
     * text.
     */
    private final String value;
    
    /**
     * Private so no code outside this class can create labels beyond the listed constants.
     */
    private EventLabel(String value) {
        this.value = value;
    }
    
    @Override
    public String toString() {
        // Returns the stored text as is, placeholders included, with no formatting or translation
        // applied.
        return value;
    }
}
