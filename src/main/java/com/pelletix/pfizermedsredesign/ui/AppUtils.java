/*
 * Static helpers for the UI: they map document type codes to icons, open web and document URLs
 * through ACTION_VIEW with a toast when no app can handle them, restart the app, and read package
 * version and install data. They also check the device for a camera, a network and file access,
 * and decide whether a medicine or dosage is injectable. No state is kept between calls, and
 * helpers without a Context parameter use the application class's context. The injectable check
 * chains UserMedicineDao, MedicationType and BodyPartDao, and isInjectionDue builds on it.
 */
package com.pelletix.pfizermedsredesign.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.BodyPartDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class AppUtils {
    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric type. Type 1 gives
     * the PDF icon, 2 the web icon, and any other number, such as 5, keeps the PDF icon set before
     * the switch.
     */
    public static Drawable getDocumentIcon(String documentType, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_pdf);
        switch (Integer.parseInt(documentType)) {
            case 1:
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_pdf);
                break;
            case 2:
                drawable = ContextCompat.getDrawable(context, R.drawable.icon_web);
                break;

            default:
                break;
        }
        return drawable;
    }

    public static void restartApp(Activity activity) {
        Intent launchIntent;
        PackageManager packageManager = activity.getPackageManager();
        launchIntent = packageManager.getLaunchIntentForPackage(activity.getPackageName());
        // CLEAR_TASK with NEW_TASK discards the current task, so the launch activity starts as the
        // only one. The intent is started before exit(0) ends the process, so the relaunch begins
        // in a fresh process with static state reset.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(launchIntent);
        Runtime.getRuntime().exit(0);
    }

    public static void openUrl(Context context, String webUrl) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(webUrl));
        // A handler is checked first because startActivity throws ActivityNotFoundException when
        // no activity matches the intent.
        boolean intentSafe = context.getPackageManager().queryIntentActivities(webIntent, 0).size() > 0;
        if (intentSafe)
            context.startActivity(webIntent);
        else {
            Toast.makeText(context, context.getResources().getString(R.string.no_apps_to_browse), Toast.LENGTH_SHORT).show();
        }

    }

    public static void openDocument(Context context, String webUrl, String documentType, String documentName) {
        UserAction analyticAction = UserAction.websiteViewed;
        // Only type "1" with a URL ending in ".pdf" in any case, e.g. "Leaflet.PDF", is wrapped in
        // the online document viewer URL and logged as pdfViewed. Type "1" without that ending,
        // and all other types, open the URL directly as websiteViewed.
        if (documentType.equals(String.valueOf(1)) && webUrl.toLowerCase().endsWith(".pdf")) {
            webUrl = "http://docs.google.com/viewer?url=" + webUrl;
            analyticAction = UserAction.pdfViewed;
        }
        // The event is sent before the handler check, so it is logged even when the toast is shown
        // instead. Its label carries the final URL, including any viewer prefix.
        AnalyticsTracker.getInstance().sendEvent(ScreenName.document, analyticAction, String.format(context.getString(R.string.ga_document_viewd), documentName, analyticAction.toString(), webUrl), "Medication Profile Screen");
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse(webUrl));
        boolean intentSafe = context.getPackageManager().queryIntentActivities(webIntent, 0).size() > 0;
        if (intentSafe)
            context.startActivity(webIntent);
        else {
            Toast.makeText(context, context.getResources().getString(R.string.no_apps_to_browse), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isAppUpdated() {
        Context context = PfizerMedsApplication.getAppContext();
        boolean isUpdated = false;
        try {
            // True when the install and last-update timestamps differ, which happens once the
            // package has been updated; a fresh install has equal times. A failed lookup leaves
            // false.
            isUpdated = (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logDebug(e.getMessage());
        }
        return isUpdated;

    }

    /**
     * True only when the record exists, its type code matches one of the four injectable types
     * looked up by their localized names, its medicine id is not "0", and at least one body part
     * is linked to that medicine id.
     */
    public static boolean isInjectableMedicine(int userMedicineId) {
        boolean isInjectable = false;
        UserMedicine userMedicine = UserMedicineDao.findById(userMedicineId);
        if (userMedicine != null) {
            Context context = PfizerMedsApplication.getAppContext();
            MedicationType medicationType = MedicationType.getInstance();
            int singleUnitTypeCode = medicationType.getByName(context.getString(R.string.medication_type_injectable_single_unit)).getTypeCode();
            int mlUnitTypeCode = medicationType.getByName(context.getString(R.string.medication_type_injectable_mL_measured)).getTypeCode();
            int mgUnitTypeCode = medicationType.getByName(context.getString(R.string.medication_type_injectable_mg_measured)).getTypeCode();
            int measuredUnitTypeCode = medicationType.getByName(context.getString(R.string.medication_type_injectable_measured)).getTypeCode();
            int type = userMedicine.getType();
            if ((type == mlUnitTypeCode
                    || type == singleUnitTypeCode
                    || type == mgUnitTypeCode || type == measuredUnitTypeCode)) {
                // A medicine id of "0" skips the body-part lookup and leaves the result false.
                if (!userMedicine.getMedicineId().equalsIgnoreCase("0")) {

                    ArrayList<String> bodyPartList = BodyPartDao.findPartIdsByMedicineId(userMedicine.getMedicineId());
                    // A null list and an empty list both count as not injectable.
                    isInjectable = bodyPartList != null && bodyPartList.size() > 0;
                }
            }
        }
        return isInjectable;
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }
    /**
     * Existence is tested by opening the file for reading, so a path that names a directory or an
     * unreadable file reports false. The stream is closed in finally whether or not opening
     * worked.
     */
    public static boolean fileExists(String path) {
        FileInputStream fis = null;
        boolean fileExists = false;
        try {
            fis = new FileInputStream(new File(path));
            fileExists = true;
        } catch (FileNotFoundException e) {
            Logger.logDebug(e.getMessage());
            fileExists = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.logDebug(e.getMessage());
                }
            }
        }
        return fileExists;
    }
    public static boolean isInjectionDue(Dosage dosage) {
        // The && order keeps the database lookup in isInjectableMedicine last, so it runs only for
        // a non-null, active dosage whose taken time is still 0.
        return (dosage != null && dosage.isActive() && dosage.getTakenTime() == 0 && isInjectableMedicine(dosage.getUserMedicineId()));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Availability here means only that an active network is reported; its connection state is
        // not read.
        return cm.getActiveNetworkInfo() != null;
    }

    public static void showScanEntryOptions(Context context) {
        String[] options = context.getResources().getStringArray(R.array.scan_enter_medication);
        SettingsSync.getInstance()
                .launchFirstEnabled(options, context);
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            int verCode;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                verCode =  packageInfo.versionCode;
            }  else {
                // From API 28 the long version code is cast to int, keeping only its low 32 bits;
                // older APIs read the int field. -1 is returned when the package lookup fails.
                verCode = (int) packageInfo.getLongVersionCode();
            }
            return verCode;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return -1;
    }
    public static String getVersionName(Context context){
        try {
            PackageInfo packageInfo= context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            return  packageInfo.versionName;

        }  catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return "";
    }
}
