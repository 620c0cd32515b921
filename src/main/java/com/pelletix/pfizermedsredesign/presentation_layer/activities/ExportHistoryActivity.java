/*
 * Lets the user pick a from and to day and export the medicine history between them as a CSV file,
 * then share that file. Taps on the two date rows open a date picker whose bounds depend on the
 * other chosen day, and the picker's callback writes the day into fromDate or toDate. The export
 * menu item needs both days set and write-storage permission, either already held or granted
 * through onRequestPermissionsResult; then ExportCsvTask writes the file in the background and, on
 * success, shareReport sends it. onResume deletes an earlier report unless the grant just came
 * from the permission dialog in this screen's life.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.HistoryMedicine;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.HistoryBuilder;
import com.pelletix.pfizermedsredesign.ui.Logger;
import com.pelletix.pfizermedsredesign.ui.PermissionHelper;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.utils.csv.HistoryCsvExporter;
import com.pelletix.pfizermedsredesign.util.Language;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportHistoryActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Set only when the permission dialog grants storage, and cleared in onDestroy. While set,
	 * onResume skips deleting the report. Being static, it is shared by every instance of this
	 * screen.
	 */
	private static boolean storageGranted=false;
	/**
	 * Start-of-day time of the chosen day in milliseconds; 0 means no day chosen yet, which the to
	 * picker and the export action both check.
	 */
	private long fromDate;
	private long toDate;
	/**
	 * Elapsed-realtime time of the last accepted tap, shared by the date rows and the menu items
	 * so that one debounce window covers both.
	 */
	private long lastClickTime = 0;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_export_history;
	}

	@Override
	public void onClick(View v)
	{

		// Ignore taps that follow the previous one within a second
		if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		switch (v.getId()) {
			case R.id.ll_export_history_from:
				// The earliest selectable from day is the stored terms-agreed time, or 0 when none
				// is stored.
				long from = (Long) PreferenceStore.getPreference("terms_agreed_date", 0L);
				long to;
				// The from day may not pass a chosen to day; with no to day chosen, today's start
				// is the limit.
				if(toDate == 0){
					to = DateTimeUtils.startOfToday();
				}else {
					to = toDate;
				}
				showDatePicker(fromDate, from, to, 0);
				break;
			case R.id.ll_export_history_to:
				// The to picker's lower bound is the from day, so a from day must exist first.
				if(fromDate == 0){
					DialogHelper.showMessageDialog
							(   this,
									getString(R.string.export_history_title),
									getString(R.string.export_history_from_not_selected_message)
							);

					return;
				}
				from = fromDate;
				to = DateTimeUtils.startOfToday();
				showDatePicker(toDate, from, to, 1);
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.export_history_title));
		setDateRowListeners();
	}

	@Override
	public void onDestroy() {
		// Clearing the flag lets the next instance of this screen delete a leftover report again
		// in onResume.
		storageGranted = false ;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_export, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The debounce shares lastClickTime with onClick, so a menu tap within a second of a
		// date-row tap returns false and is ignored, the home button included.
		super.onOptionsItemSelected(item);

		if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
			return false;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		switch (item.getItemId()) {
			case R.id.menu_export:
				// Both days must be chosen; either one still 0 shows a message and stops the
				// export.
				if(fromDate == 0|| toDate == 0){
					DialogHelper.showMessageDialog
							(   this,
									getString(R.string.export_history_title),
									getString(R.string.export_history_dates_not_selected_message)
							);

					return true;
				}else{

					trackEvent(ScreenName.exportHistory,
							UserAction.tapExport,
							getResources().getString(R.string.ga_tap_export_button,
									DateTimeUtils.formatDate(fromDate, 108),
									DateTimeUtils.formatDate(toDate, 108)),
							"Export History screen");
				}

				boolean isPermissionGranted;
				// With permission already held the export starts at once; otherwise the request
				// uses code 2, and onRequestPermissionsResult starts the export when the user
				// grants it.
				isPermissionGranted = (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
				if (isPermissionGranted) {
					new ExportCsvTask().execute();
				} else {
					PermissionHelper.requestPermission
							(   this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									2
							);
				}

				return true;
			case android.R.id.home:
				finish();
				return true;
		}

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
									 int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Matches request code 2 used in onOptionsItemSelected. An interrupted request has no
		// results and changes nothing.
		if (requestCode == 2 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Setting the flag before the export starts stops onResume, which runs after this
				// callback, from deleting the report this export is writing.
				storageGranted=true;
				new ExportCsvTask().execute();
			}
			else {
				PreferenceStore.putPreference("has_storage_denied", true);
			}
			// Stores the first result under the permission's own name as the preference key.
			PreferenceStore.putPreference(permissions[0], grantResults[0]);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		trackScreen("Export History screen");
		boolean isPermissionGranted;
		isPermissionGranted = (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

		// The old report is deleted only when storage can be written and the grant did not come
		// through this screen's permission dialog.
		if (isPermissionGranted && !storageGranted)
		{
			boolean isSucceed = deleteOldReport();
			Logger.logInfo("file deleted csv"+isSucceed);

		}
	}

	/**
	 * Deletes a previously exported report, if any.
	 */
	private boolean deleteOldReport()
	{
		// Returns true when there is nothing to delete, and false when delete fails or the file
		// still exists afterwards.
		boolean isSuccess = true;
		String path = Environment.getExternalStorageDirectory().toString();

		File folder = new File(path + "/PfizerMeds/");

		if (folder.exists())
		{
			// Same folder and file name that shareReport uses to find the exported report.
			File file = new File(folder, "PfizerMedsCSVReport.csv");

			if (file.exists())
			{
				isSuccess = file.delete();

				if (!isSuccess || file.exists())
				{
					isSuccess = false;
				}
			}
		}
		return isSuccess;
	}
	/**
	 * selectedDate preselects a day, with 0 meaning today. minDate and maxDate are the picker's
	 * bounds. A which value of 0 writes the from field and 1 writes
	 * the to field.
	 */
	private void showDatePicker(final long selectedDate, final long minDate, final long maxDate, final int which)
	{
		Calendar calendar = Calendar.getInstance();

		// A selectedDate of 0 leaves the calendar at the current time, so the picker opens on
		// today.
		if (selectedDate != 0)
		{
			calendar.setTimeInMillis(selectedDate);
		}

		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		final int month = calendar.get(Calendar.MONTH);
		int year = calendar.get(Calendar.YEAR);

		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day)
			{
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day);

				SimpleDateFormat dateFormat;
				TextView tvDate;
				String dateFormatString;

				if (which == 0)
				{
					// Calendar.set keeps the current time of day, so the chosen day goes through
					// DateTimeUtils.startOfDay before it is stored. The value is stored even when
					// the text view is missing.
					ExportHistoryActivity.this.fromDate = DateTimeUtils.startOfDay(calendar.getTimeInMillis());
					tvDate = (TextView) findViewById(R.id.tv_export_history_from_date);
					dateFormatString = getString(R.string.export_history_date_format);
					dateFormat = new SimpleDateFormat(dateFormatString, Language.getCurrentLocale());

					if(tvDate == null)
					{
						return;
					}

					tvDate.setText(dateFormat.format(ExportHistoryActivity.this.fromDate));
				}
				else
				{
					ExportHistoryActivity.this.toDate = DateTimeUtils.startOfDay(calendar.getTimeInMillis());
					tvDate = (TextView) findViewById(R.id.tv_export_history_to_date);
					dateFormatString = getString(R.string.export_history_date_format);
					dateFormat = new SimpleDateFormat(dateFormatString, Language.getCurrentLocale());

					if(tvDate == null)
					{
						return;
					}

					tvDate.setText(dateFormat.format(ExportHistoryActivity.this.toDate));
				}
			}
		}, year, month, day);

		// The bounds keep from no later than to and to no later than today; for example, once to
		// is set, the from picker cannot go past that day.
		dialog.getDatePicker().setMinDate(minDate);
		dialog.getDatePicker().setMaxDate(maxDate);
		dialog.show();
	}

	/**
	 * Shows a progress dialog, builds the CSV of the chosen range off the main thread, and shares
	 * the file only when the exporter reports success.
	 */
	private class ExportCsvTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			DialogHelper.showProgressDialog(ExportHistoryActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... voids)
		{
			// Reads fromDate and toDate from the activity when the task runs, so both days are as
			// they were at that moment.
			ArrayList<HistoryMedicine> medicines = HistoryBuilder.getMedicinesInRange(fromDate, toDate);
			HistoryCsvExporter exporter = new HistoryCsvExporter();
			String path = Environment.getExternalStorageDirectory().toString();
			path += "/PfizerMeds/";
			File file = new File(path);
			// The exporter gets only the PfizerMeds folder path; shareReport then expects
			// PfizerMedsCSVReport.csv inside it.
			return exporter.export(medicines, file.toString());
		}

		@Override
		protected void onPostExecute(Boolean isCreated)
		{
			super.onPostExecute(isCreated);
			// The progress dialog is dismissed whatever the result, and a failed export only skips
			// the share.
			DialogHelper.dismissProgressDialog();

			if (isCreated)
			{
				shareReport();
			}

		}
	}

	/**
	 * Registers the click listeners of the date pickers.
	 */
	private void setDateRowListeners()
	{
		LinearLayout llFrom = (LinearLayout) findViewById(R.id.ll_export_history_from);
		if(null != llFrom){
			llFrom.setOnClickListener(this);
		}
		LinearLayout llTo = (LinearLayout) findViewById(R.id.ll_export_history_to);
		if(null != llTo){
			llTo.setOnClickListener(this);
		}

	}
	/**
	 * Shares the exported report through a chooser.
	 */
	private void shareReport()
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_body));

		String path = Environment.getExternalStorageDirectory().toString();
		File fileLocation = new File(path + "/PfizerMeds/" + "PfizerMedsCSVReport.csv");
		// A FileProvider content URI with this authority stands in for a raw file path, and the
		// read-grant flag lets the receiving app open it.
		Uri uri= FileProvider.getUriForFile(this, "com.pelletix.au.PfizerMeds.provider",fileLocation);
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The chooser is started with FLAG_ACTIVITY_NEW_TASK.
		startActivity(Intent.createChooser(emailIntent,
				getString(R.string.export_history_complete_action_using)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
