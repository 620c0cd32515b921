package com.pelletix.pfizermedsredesign.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class is used to represent a language used throughout the application.  It contains
 * the language's name and its code.
 */
public class Language {
   /**
    * Display name. toString() falls back to the English name when this is null or empty.
    */
   private final String name;
   private final String code;
   private static AlertDialog upgradeDialog;

   protected Language(String name, String code) {
      this.name = name;
      this.code = code;
   }

   /**
    * This method returns a list of all of the languages that are available in this application
    *
    * @return a list of all of the available languages within this application
    */
   public static ArrayList<Language> getLanguages() {
      // Only English with code "en" is offered, so the list always has exactly one entry.
      ArrayList<Language> languages = new ArrayList<Language>();
      languages.add(new Language(PfizerMedsApplication.getAppContext().getString(R.string.language_name_english),
              "en"));

      return languages;
   }

   public String getName() {
      return name;
   }

   public String getCode() {
      return code;
   }

   /**
    * @return returns the language name, if that is undefined it returns English
    */
   @Override
   public String toString() {
      if (name == null || name.isEmpty()) {
         return PfizerMedsApplication.getAppContext().getString(R.string.language_name_english);
      }
      return name;
   }

   /**
    * Our current default implementation is empty
    *
    * @param oldVersion The currently installed version
    * @param version    The version the application is trying to upgrade to
    */
   public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int version) {
   }

   /**
    * Checks against the locale calendar to see if the index is 2, that is Monday
    *
    * @param calendar The locale calendar
    * @return true if not monday
    */
   public static boolean isNotMonday(Calendar calendar) {
      // DAY_OF_WEEK values are fixed constants whatever the locale (SUNDAY = 1, MONDAY = 2), so
      // this does not depend on the first day of the week.
      return (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
   }

   /**
    * Checks against the locale calendar to see if the day is Sunday
    * @param calendar  The locale calendar
    * @return true if the day is Sunday
    */
   public static boolean isSunday(Calendar calendar) {
      return (calendar.get(Calendar.DAY_OF_WEEK) == getSundayIndex());
   }

   /**
    * Calculates the day-of-week value of the day before Monday.
    *
    * @return the index of sunday
    */
   private static int getSundayIndex() {
      // Setting DAY_OF_WEEK to Monday and stepping back one day always lands on a Sunday. The
      // result is therefore always Calendar.SUNDAY (1), whichever day the calendar starts on.
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
      calendar.add(Calendar.DATE, -1);
      return calendar.get(Calendar.DAY_OF_WEEK);
   }

   public static Locale getCurrentLocale() {
      Locale locale;
      // Order of precedence: a language the user picked, then English when the resource string
      // names English, then the device default.
      if ((Boolean)PreferenceStore.getPreference("language_changed_flag", false)) {
         // Falls back to "en" when no code is saved. The key text must match exactly the key the
         // code is saved under.
         String code = (String)PreferenceStore.getPreference("current_selected_lanugage_code", "en");
         locale = new Locale(code.toLowerCase());
      } else if (PfizerMedsApplication.getAppContext().getString(R.string.current_selected_language).
              equals(PfizerMedsApplication.getAppContext().getString(R.string.language_name_english))) {
         locale = new Locale("en".toLowerCase());
      } else {
         locale = Locale.getDefault();
      }
      return locale;
   }

   // Shows the upgrade popup once after the app was updated to version code 10
   public static void showUpgradePopupIfNeeded(final Activity activity) {
      final int latestVersion = AppUtils.getVersionCode(activity);
      Boolean popupshown = (Boolean) PreferenceStore.getPreference("isUpgradePopupShown", false);
      // Requires the flag not yet set, an update detected, and version code exactly 10. The -1
      // check is already covered by == 10. The isDialogShowing check keeps repeated calls, for
      // example from each resume, from stacking dialogs.
      if (!popupshown && AppUtils.isAppUpdated() && latestVersion != -1
              && latestVersion == 10 && !isDialogShowing()) {
         Language.showDialog(activity, activity.getString(R.string.upgrade_popup_proceed_title),
                 activity.getString(R.string.upgrade_popup_body_msg), activity.getString(R.string.upgrade_popup_know_more_btn),
                 new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       // The dialog closes but the shown flag is not stored, so the popup appears
                       // again the next time these conditions hold.
                       AppUtils.openUrl(activity, activity.getString(R.string.upgrade_popup_navigation_link));
                    }
                 }, activity.getString(R.string.upgrade_popup_proceed_btn),
                 new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                       dialog.dismiss();
                       // Only the proceed button records that the popup was seen.
                       PreferenceStore.putPreference("isUpgradePopupShown", true);
                    }
                 });
      }
   }


   /**
    * The first button pair goes to the negative slot and the second to the positive slot. The
    * dialog cannot be cancelled, so it can only be closed with one of its two buttons.
    */
   private static void showDialog(Activity activity, String title, String msg,
                                  String negativeBtnText, DialogInterface.OnClickListener negativeBtnClick,
                                  String positiveBtnText, DialogInterface.OnClickListener positiveClick) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(title);
      builder.setMessage(msg);
      builder.setCancelable(false);
      builder.setPositiveButton(positiveBtnText, positiveClick);
      builder.setNegativeButton(negativeBtnText, negativeBtnClick);
      // Kept in a static field so isDialogShowing() can tell whether a popup is already open.
      upgradeDialog = builder.create();
      upgradeDialog.show();
   }

   private static boolean isDialogShowing() {
      return upgradeDialog != null && upgradeDialog.isShowing();
   }
}
