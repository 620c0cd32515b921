/*
 * Creates and shows dialogs on an Activity: stock alert dialogs with one or two buttons, a single
 * app-wide progress dialog held in a static field, and a custom long-buttons dialog held per
 * helper instance. Each show is skipped when the activity is destroyed or finishing, so a dialog
 * may be built but not displayed. showProgressDialog and dismissProgressDialog are synchronized on
 * the class and work on the same field, so they pair across callers.
 */
package com.pelletix.pfizermedsredesign.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.PfizerMedsApplication;

public class DialogHelper {
    /**
     * Shared by every caller, so only one progress dialog exists at a time.
     */
    private static Dialog progressDialog;
    /**
     * Holds only the dialog this instance showed last.
     */
    private  Dialog longButtonsDialog;

    public static AlertDialog showAlertDialog(Activity activity, String title, String message, DialogInterface.OnClickListener yesClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        if (yesClickListener != null) {
            builder.setPositiveButton(activity.getResources().getString(R.string.ok), yesClickListener);
        } else {
            builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so a back press does not close it. Only the OK button does, through the
        // given listener or the default dismiss.
        alertDialog.setCancelable(false);
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            alertDialog.show();
        }
        // Returned even when not shown, so callers can still reference it.
        return alertDialog;
    }

    public static synchronized void dismissProgressDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even if it was not showing, so the next show builds a new dialog on the caller's
        // activity.
        progressDialog = null;
    }

    public static synchronized void showProgressDialog(Activity activity) {
        // A call while the dialog is showing does nothing, even from another activity. A stored
        // dialog that never showed is replaced.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new Dialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.pm_dialog);
            TextView message = (TextView) progressDialog.findViewById(R.id.pb_msg);
            if (progressDialog.getWindow() != null) {
                // Clearing FLAG_DIM_BEHIND keeps the screen behind the progress dialog undimmed.
                progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            if (null != message) {
                message.setText(PfizerMedsApplication.getAppContext().getString(R.string.progress_dialog_global_message));
            }
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                progressDialog.show();
            }
        }
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        showAlertDialog(activity, title, message, null);
    }

    public static void showTwoButtonDialog(Activity activity, String title, String message, String negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener,
                                           String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Unlike showAlertDialog, this dialog can be closed with back.
        builder.setCancelable(true);
        builder.setPositiveButton(positiveButtonText, positiveButtonClickListener);
        builder.setNegativeButton(negativeButtonText, negativeButtonClickListener);
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            builder.create().show();
        }
    }
    public void showLongButtonsDialog(Activity activity, String title, String message, String negativeButtonText, View.OnClickListener negativeButtonClickListener,
                                      String positiveButtonText, View.OnClickListener positiveButtonClickListener) {
        // Each call replaces the field, so dismissLongButtonsDialog reaches only the newest
        // dialog.
        longButtonsDialog =new Dialog(activity);
        longButtonsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        longButtonsDialog.setCanceledOnTouchOutside(false);
        longButtonsDialog.setCancelable(false);
        longButtonsDialog.setContentView(R.layout.layout_long_buttons_dialog);
        TextView tvTitle = (TextView) longButtonsDialog.findViewById(R.id.tv_dialog_title);
        TextView tvMessage = (TextView) longButtonsDialog.findViewById(R.id.tv_dialog_message);
        TextView tvPositive= (TextView) longButtonsDialog.findViewById(R.id.tv_dialog_positive);
        TextView tvNegative = (TextView) longButtonsDialog.findViewById(R.id.tv_dialog_negative);
        tvTitle.setText(title);
        tvMessage.setText( message);
        tvPositive.setText(positiveButtonText) ;
        tvNegative.setText(negativeButtonText) ;

        // The listeners are attached to plain TextViews, so a click does not close the dialog;
        // callers close it with dismissLongButtonsDialog.
        tvPositive.setOnClickListener(positiveButtonClickListener);
        tvNegative.setOnClickListener(negativeButtonClickListener);

        if (!activity.isDestroyed() && !activity.isFinishing()) {
            longButtonsDialog.show();
        }
    }
    public void dismissLongButtonsDialog() {
        if (longButtonsDialog != null)
            longButtonsDialog.dismiss();
    }
}
