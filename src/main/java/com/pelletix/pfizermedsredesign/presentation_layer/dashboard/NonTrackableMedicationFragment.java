/*
 * Form for editing a medication that has no dose tracking, passed in as userMedicine, on top of
 * NonTrackableMedicationFormBase, which supplies the form fields and helpers used here.
 * onCreateView reads the master and user medicine from the arguments, binds views, fills the form
 * from the saved medicine, wires listeners and loads reminders. saveMedicine validates the form,
 * converts the pause on/off counts into days and counts the already-taken dosages on a background
 * thread. It then builds a fresh dosage list and UserMedicine and saves them with
 * SaveMedicationTask. When the frequency has changed, it first asks whether to set reminders.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.DurationLookup;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyHelper;
import com.pelletix.pfizermedsredesign.medication.lookup.FrequencyUnits;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.medication.lookup.RefillCodeMapper;
import com.pelletix.pfizermedsredesign.medication.lookup.SaveMedicationTask;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class represents a fragment for creating and editing non-trackable medication.
 *
 */
public class NonTrackableMedicationFragment extends NonTrackableMedicationFormBase implements RadioGroup.OnCheckedChangeListener
{

	/**
	 * The argument keys master_medicine and userMedicine must match the ones onCreateView reads
	 * back.
	 */
	public static NonTrackableMedicationFragment newInstance(MasterMedicine masterMedicine, UserMedicine userMedicine)
	{
		NonTrackableMedicationFragment fragment = new NonTrackableMedicationFragment();

		Bundle args = new Bundle();
		args.putParcelable("master_medicine", masterMedicine);
		args.putParcelable("userMedicine", userMedicine);

		fragment.setArguments(args);

		return fragment;
	}

	private void saveDosages(final ArrayList<Dosage> dosagesList)
	{
		final UserMedicine userMedicine = buildUserMedicine(dosagesList);
		saveWithReminderPrompt(dosagesList, userMedicine);
	}

	/**
	 * When the frequency changed, the user chooses between No thanks, which saves at once, and OK,
	 * which hands the medicine and reminders to the reminder screen instead. Otherwise it saves
	 * directly. Each save passes the refill label mapped from refillCount.
	 */
	private void saveWithReminderPrompt(final ArrayList<Dosage> dosagesList, final UserMedicine userMedicine)
	{
		final Activity activity = getActivity();
		if (hasFrequencyChanged())
		{
			DialogHelper.showTwoButtonDialog(activity,
					getString(R.string.reminder_popup_title),
					getString(R.string.reminder_popup_body),
					getString(R.string.no_thanks),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							new SaveMedicationTask(getActivity(), dosagesList, userMedicine, reminderItems, true,
									RefillCodeMapper.getInstance().getLabelForCode(refillCount), masterMedicine).execute();
						}
					},
					getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int which)
						{
							openReminderScreen(userMedicine, reminderItems, true);
						}
					});
		}
		else
		{
			new SaveMedicationTask(activity, dosagesList, userMedicine, reminderItems, true,
					RefillCodeMapper.getInstance().getLabelForCode(refillCount), masterMedicine).execute();
		}
	}

	/**
	 * Combines form values with fields copied from the original userMedicine, such as ids,
	 * creation date, name and type, so the result describes the same medicine. Start and end dates
	 * come from the first and last dosage, so dosageList must not be empty; both callers check
	 * this.
	 */
	private UserMedicine buildUserMedicine(ArrayList<Dosage> dosageList)
	{
		String duration = treatmentDurationText.getText().toString();
		// Build the user medicine from the form values
		UserMedicine newUserMedicine = new UserMedicine();
		newUserMedicine.setFrequency(frequency);
		// Times per day is read from the form only for the every-day frequency and is 1 for every
		// other frequency.
		newUserMedicine.setNumberOfFrequencyPerDay(FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_every_day)) ? Integer.parseInt(timesPerDayText.getText().toString()) : 1);
		newUserMedicine.setDoseAfterDays(frequencyToDays(FrequencyHelper.getInstance().getFrequencyLabel(frequency)));
		newUserMedicine.setStartDate(dosageList.get(0).getDosageDate());
		newUserMedicine.setEndDate(dosageList.get(dosageList.size() - 1).getDosageDate());
		newUserMedicine.setIsActive(1);
		newUserMedicine.setTotalPills(DurationLookup.getInstance().getDurationDays(duration));
		newUserMedicine.setMedicineId(userMedicine.getMedicineId());
		newUserMedicine.setUserMedicineId(userMedicine.getUserMedicineId());
		newUserMedicine.setCreatedDate(userMedicine.getCreatedDate());
		newUserMedicine.setDoseQuantity(userMedicine.getDoseQuantity());
		newUserMedicine.setLastUpdatedDate(Calendar.getInstance().getTimeInMillis());
		newUserMedicine.setMedicineName(userMedicine.getMedicineName());
		newUserMedicine.setSecondStartDate(userMedicine.getSecondStartDate());
		newUserMedicine.setType(userMedicine.getType());
		// On and off durations are written only when the pause switch is on; otherwise they keep
		// the UserMedicine defaults.
		if (pauseSwitch.isChecked())
		{
			newUserMedicine.setmOnDuration(Integer.parseInt(onDurationText.getText().toString()));
			newUserMedicine.setmOffDuration(Integer.parseInt(offDurationText.getText().toString()));
		}
		return newUserMedicine;
	}

	private void populateMedicineDetails()
	{
		// A null medicine or a frequency of 0 skips filling the form, and only the dose counters
		// are updated.
		if (userMedicine != null && userMedicine.getFrequency() != 0)
		{
			// set up medication icon
			View medicationIcon = rootView.findViewById(R.id.medication_img);
			medicationIcon.setBackgroundResource(MedicationType.getInstance().getById(userMedicine.getType()).getLargeIcon());

			// The frequency field takes the value returned by updateFrequencyVisibility for the
			// saved frequency.
			frequency = updateFrequencyVisibility(userMedicine.getFrequency());

			frequencyText.setText(FrequencyHelper.getInstance().getFrequencyLabel(userMedicine.getFrequency()));
			medicationTypeText.setText(MedicationType.getInstance().getById(userMedicine.getType()).getLabel());

			treatmentDurationText.setText(getDayCountLabel(userMedicine.getTotalPills()));

			if (FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_every_day)))
			{
				timesPerDayText.setText(String.valueOf(userMedicine.getNumberOfFrequencyPerDay()));
			}
			medicationNameInput.setText(userMedicine.getMedicineName());
			// Name and type are locked, so an edit cannot change which medicine this is.
			medicationNameInput.setBackground(null);
			medicationNameInput.setEnabled(false);
			medicationTypeText.setEnabled(false);
			medicationNameInput.setKeyListener(null);
			TextView takeDoseEveryText = (TextView) rootView.findViewById(R.id.take_dose_every_text);
			// The shown interval has a floor of 3: a stored dose-after-days of 2 displays as 3,
			// while 5 displays as 5.
			String takeDoseEveryString = getString(R.string.custom_medications_font, (userMedicine.getDoseAfterDays() < 3) ? 3 : userMedicine.getDoseAfterDays());
			final Spanned takeDoseEveryTextToShow;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				takeDoseEveryTextToShow = Html.fromHtml(String.format("%s%s%s", getString(R.string.text_dose_ever_text), takeDoseEveryString, getString(R.string.days)), Html.FROM_HTML_MODE_LEGACY);
			}
			else
			{
				takeDoseEveryTextToShow = Html.fromHtml(String.format("%s%s%s", getString(R.string.text_dose_ever_text), takeDoseEveryString, getString(R.string.days)));
			}

			takeDoseEveryText.setText(takeDoseEveryTextToShow);

			// A non-zero on duration means a pause cycle was saved, so the switch, both counts and
			// the pause section are restored.
			if (userMedicine.getmOnDuration() != 0)
			{
				pauseSwitch.setChecked(true);
				onDurationText.setText(String.valueOf(userMedicine.getmOnDuration()));
				offDurationText.setText(String.valueOf(userMedicine.getmOffDuration()));
				updatePauseBreakSection(true);
			}
		}
		updateDoseCounters();
	}

	/**
	 * timesPerDay is overwritten only when the field has text; an empty field keeps its previous
	 * value. customDoseCount always comes from userMedicine, so it must be non-null here.
	 */
	private void updateDoseCounters()
	{
		if (!timesPerDayText.getText().toString().isEmpty())
		{
			timesPerDay = Integer.parseInt(timesPerDayText.getText().toString());
		}

		customDoseCount = userMedicine.getDoseAfterDays();
	}

	@Override
	int getLayoutId()
	{
		return R.layout.fragment_non_trackable_medication;
	}

	@Override
	void saveMedicine()
	{
		if (validateForm())
		{
			final String duration = treatmentDurationText.getText().toString();

			// -1 in both stays when the pause switch is off.
			int onDurationDays = -1;
			int offDurationDays = -1;

			if (pauseSwitch.isChecked())
			{
				// For the custom frequency, cycle counts are multiplied by the days between doses:
				// on 2 with customDoseCount 4 gives 8 days. Other frequencies multiply by the
				// interval found for the frequency label.
				if (FrequencyHelper.getInstance().getFrequencyLabel(frequency).equalsIgnoreCase(getString(R.string.frequency_cutom)))
				{
					onDurationDays = Integer.parseInt(onDurationText.getText().toString()) * customDoseCount;
					offDurationDays = (Integer.parseInt(offDurationText.getText().toString())) * customDoseCount;
				}
				else
				{
					onDurationDays = Integer.parseInt(onDurationText.getText().toString()) * FrequencyUnits.getInstance().findInterval(frequencyText.getText().toString());
					offDurationDays = (Integer.parseInt(offDurationText.getText().toString())) *
							FrequencyUnits.getInstance().findInterval(frequencyText.getText().toString());
				}
			}

			// Copied into final locals so the anonymous AsyncTask can capture them.
			final int onDurationDaysInner = onDurationDays;
			final int offDurationDaysInner = offDurationDays;

			final AsyncTask<Void, Void, Integer> asyncTaskDosageCount =
					new AsyncTask<Void, Void, Integer>()
					{
						@Override
						protected Integer doInBackground(Void... params)
						{
							// The reset runs before the taken-dosage query, so the count reflects
							// the state after the reset.
							DosageDao.resetDosagesForMedicine(userMedicine.getUserMedicineId());
							final ArrayList<Dosage> dosages = DosageDao.getTakenDosagesForMedicine(userMedicine.getUserMedicineId());
							// -1 flags a start date of today that already has at least timesPerDay
							// doses taken: with timesPerDay 2 and 2 taken, the save stops with an
							// error toast. A null list counts as 0 taken.
							if (DateUtils.isToday(startDate.getTime()) && dosages != null && dosages.size() >= timesPerDay)
							{
								return -1;
							}
							else if (dosages == null)
							{
								return 0;
							}
							else
							{
								return dosages.size();
							}
						}

						@Override
						protected void onPostExecute(final Integer takenDosagesCount)
						{
							super.onPostExecute(takenDosagesCount);
							// Runs on the main thread, so building dosages and showing dialogs or
							// toasts is done here rather than in doInBackground.
							if (takenDosagesCount != -1)
							{
								final String frequencyLabel = FrequencyHelper.getInstance().getFrequencyLabel(frequency);
								// The taken count is passed on so the built schedule accounts for
								// doses already recorded.
								final ArrayList<Dosage> dosageList = buildDosages(frequencyLabel, selectedWeekDay, biWeeklyStartDay, duration,
										userMedicine.getMedicineId(), startDate, timesPerDay, customDoseCount, takenDosagesCount, onDurationDaysInner, offDurationDaysInner);

								// Only a non-empty dosageList is saved, here when no reminders exist
								// yet or the frequency changed.
								if (dosageList != null && dosageList.size() > 0 && (reminderItems.isEmpty() || hasFrequencyChanged()))
								{
									saveDosages(dosageList);
								}
								else if (dosageList != null && dosageList.size() > 0)
								{
									final UserMedicine userMedicine = buildUserMedicine(dosageList);
									new SaveMedicationTask(getActivity(), dosageList, userMedicine, reminderItems,
											true, RefillCodeMapper.getInstance().getLabelForCode(refillCount), masterMedicine).execute();
								}
							}
							else
							{
								showToast(getString(R.string.error_select_start_date));
							}
						}
					};

			asyncTaskDosageCount.execute();
		}
	}

	@Override
	void setupListeners()
	{
		super.setupListeners();
		reminderLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The reminder screen opens only when validateInput passes, and it receives a
				// medicine built from the current form and userMedicine.
				if (validateInput())
				{
					openReminderScreen(buildMedicine(userMedicine), reminderItems, true);
				}
			}
		});
	}

	@Override
	void bindViews()
	{
		super.bindViews();
		final Button saveButton = (Button) rootView.findViewById(R.id.add_medications);
		// The shared layout's add button is relabelled, since this form saves an existing
		// medication.
		saveButton.setText(getString(R.string.save_medication));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// The current selectedWeekDay is passed along with the checked id, and the helper's result
		// replaces it.
		selectedWeekDay = weekdayFromButtonId(checkedId, selectedWeekDay);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The returned view from the base call is not used; this method returns rootView after the
		// steps below.
		super.onCreateView(inflater, container, savedInstanceState);
		// The arguments are read before populateMedicineDetails and setupListeners because both use
		// userMedicine.
		userMedicine = getArguments().getParcelable("userMedicine");
		masterMedicine = getArguments().getParcelable("master_medicine");

		bindViews();
		populateMedicineDetails();

		setupListeners();

		// Reminders are loaded last, after the listeners that read reminderItems are attached.
		loadReminders();

		return rootView;
	}
}
