/*
 * Lists the taken dosages of one medicine at one body part. onCreate reads the medicine id and
 * body part id from the intent and sets the title to the body part's label. It then starts
 * LoadSiteDetailsTask, which loads the dosages off the main thread into a field. Back on the main
 * thread, showDosages gives that list to an InjectionSiteDetailsAdapter on a vertical
 * RecyclerView.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.InjectionSiteDetailsAdapter;
import com.pelletix.pfizermedsredesign.ui.BodyMapLabels;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;

import java.util.ArrayList;

public class InjectionSiteDetailsActivity extends BaseActivity
{


	private int userMedicineId;
	private String bodyPartId;
	/**
	 * Null until the task loads it, and still null after the task if the id or body part is
	 * missing.
	 */
	private ArrayList<Dosage> dosages;

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_injection_site_details;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		userMedicineId = intent.getIntExtra("user_medicine", 0);
		bodyPartId = intent.getStringExtra("key_body_part_id");

		BodyMapLabels labels = BodyMapLabels.getInstance();
		// The title comes from the body part id before any data is loaded.
		String label = labels.getLabel(bodyPartId);
		setTitle(label);
		new LoadSiteDetailsTask().execute();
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
		trackScreen("Injectioned body part detail screen");

	}

	/**
	 * Shows the loaded dosages in the list.
	 */
	private void showDosages()
	{

		// Called only from onPostExecute, so it sees the list the background task loaded.
		InjectionSiteDetailsAdapter adapter = new InjectionSiteDetailsAdapter(this, dosages);

		RecyclerView rvDetails = (RecyclerView) findViewById(R.id.rv_injection_site_details);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

		if(rvDetails != null)
		{
			rvDetails.setLayoutManager(linearLayoutManager);
			rvDetails.setAdapter(adapter);
		}
	}

	private class LoadSiteDetailsTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			DialogHelper.showProgressDialog(InjectionSiteDetailsActivity.this);
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			// Loads only with a non-zero medicine id and a body part id; otherwise the list stays
			// null and is still passed to the adapter.
			if (InjectionSiteDetailsActivity.this.userMedicineId != 0 && bodyPartId != null)
			{
				InjectionSiteDetailsActivity.this.dosages = DosageDao.getTakenDosagesForBodyPart(userMedicineId, bodyPartId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);
			// The list is shown after the progress dialog is dismissed, whether or not anything
			// was loaded.
			DialogHelper.dismissProgressDialog();

			showDosages();
		}
	}
}
