/*
 * Shows a medicine's recent taken injections, with where and when each was given. onCreate reads
 * the medicine id and name from the intent and starts LoadDosagesTask. The task fills the dosages
 * field off the main thread and hands showInjections a flag telling whether any were found.
 * showInjections then shows either the no-injections text or the scroll view with one inflated row
 * per dosage. Tapping the site-total view opens InjectionSiteTotalActivity with the same two
 * extras.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.ui.BodyMapLabels;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.util.Language;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class InjectionDiaryActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * 0 means the intent carried no id, in which case nothing is loaded.
	 */
	private int userMedicineId;
	private String medicineName;

	/**
	 * Written by LoadDosagesTask on its background thread and read by showInjections after
	 * onPostExecute.
	 */
	private ArrayList<Dosage> dosages;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_injection_diary;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_injection_diary_site_total:

				// The event is skipped without a name, but the site-total screen still opens.
				if (medicineName != null)
				{
					trackEvent(ScreenName.injectionSiteTotal,
						   UserAction.tapInjectionSiteTotal,
						   getString(R.string.ga_medicine_name, medicineName),
						   "Injection Diary screen");
				}

				Intent intent = new Intent(this, InjectionSiteTotalActivity.class);
				intent.putExtra("medicineName", medicineName);
				intent.putExtra("user_medicine", userMedicineId);
				startActivity(intent);
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.injection_diary_title));

		Intent intent = getIntent();
		userMedicineId = intent.getIntExtra("user_medicine", 0);
		medicineName = intent.getStringExtra("medicineName");
		new LoadDosagesTask().execute();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			finish();
		}
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		trackScreen("Injection Diary screen");

	}

	/**
	 * Shows either the injection list or the no-injections text, depending on areThereInjections.
	 */
	private void showInjections(Boolean areThereInjections)
	{
		TextView tvNoInjectionsTaken;
		ScrollView svInjectionDiary;

		tvNoInjectionsTaken = (TextView) findViewById(R.id.tv_no_injections_taken);
		svInjectionDiary = (ScrollView) findViewById(R.id.sv_injection_diary);

		if (areThereInjections)
		{

			if (tvNoInjectionsTaken != null)
			{
				tvNoInjectionsTaken.setVisibility(View.GONE);
			}
			if(svInjectionDiary != null)
			{
				svInjectionDiary.setVisibility(View.VISIBLE);
			}

			// The site-total link is made clickable only when there are injections to total.
			TextView tvSiteTotal = (TextView) findViewById(R.id.tv_injection_diary_site_total);
			if(tvSiteTotal != null)
			{
				tvSiteTotal.setOnClickListener(this);
			}


			LinearLayout llLastFive = (LinearLayout) findViewById(R.id.ll_injection_diary_last_5);
			if(dosages != null)
			{

				LayoutInflater inflater = LayoutInflater.from(this);

				for(Dosage dosage : dosages)
				{

					// Inflated against llLastFive for layout params without attaching, then added
					// only if that container exists.
					View view = inflater.inflate(R.layout.layout_injection_last_five_item, llLastFive, false);

					TextView tvItemBodyParName = (TextView) view.findViewById(R.id.tv_last_five_body_part_name);
					BodyMapLabels labels = BodyMapLabels.getInstance();
					// A dosage without a body part id gets null text in its name field.
					String labelName = null;
					if(dosage.getBodyPartId() != null)
					{
						labelName = labels.getLabel(dosage.getBodyPartId());
					}
					tvItemBodyParName.setText(labelName);

					TextView tvItemDate = (TextView) view.findViewById(R.id.tv_last_five_item_date);
					TextView tvItemTime = (TextView) view.findViewById(R.id.tv_last_five_item_time);

					// Each row shows the dosage's taken time split into a date and a time, both
					// formatted with the app's current locale.
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(dosage.getTakenTime());

					String itemFormatDate = getString(R.string.injection_diary_date_format);
					String itemFormatTime = getString(R.string.injection_diary_time_format);
					SimpleDateFormat itemDate = new SimpleDateFormat(itemFormatDate, Language.getCurrentLocale());
					SimpleDateFormat itemTime = new SimpleDateFormat(itemFormatTime, Language.getCurrentLocale());

					String itemDateFormatted = itemDate.format(calendar.getTime());
					String itemTimeFormatted = itemTime.format(calendar.getTime());
					tvItemDate.setText(itemDateFormatted);
					tvItemTime.setText(itemTimeFormatted);

					if(llLastFive != null)
					{
						llLastFive.addView(view);
					}

				}
			}


		}
		else
		{

			if(tvNoInjectionsTaken != null)
			{
				tvNoInjectionsTaken.setVisibility(View.VISIBLE);
			}

			if (svInjectionDiary != null)
			{
				svInjectionDiary.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shows progress, loads the recent taken dosages, and reports whether any exist.
	 */
	private class LoadDosagesTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			DialogHelper.showProgressDialog(InjectionDiaryActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... voids)
		{
			boolean areThereInjections = false;
			// Without a medicine id, no query is made and the no-injections view is shown.
			if (userMedicineId != 0)
			{
				dosages = DosageDao.getRecentTakenDosages(userMedicineId);

				// A null or empty result counts as no injections.
				if (dosages != null && dosages.size() > 0)
				{
					areThereInjections = true;
				}
			}
			else
			{
				return false;
			}

			return areThereInjections;
		}

		@Override
		protected void onPostExecute(Boolean areThereInjections)
		{
			super.onPostExecute(areThereInjections);
			DialogHelper.dismissProgressDialog();
			showInjections(areThereInjections);
		}
	}
}
