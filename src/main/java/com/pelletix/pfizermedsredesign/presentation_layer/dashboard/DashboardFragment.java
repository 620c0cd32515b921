/*
 * Shows one day's medication schedule: a greeting, a date header with day arrows, a progress bar
 * of taken against scheduled doses, up to three dose cards and a mood picker. LoadDashboardTask
 * reads dosages and mood in the background into shared fields (dosages, totalDosages,
 * pendingCount, mood), then redraws on the main thread. The day arrows and a "dosages" refresh
 * broadcast call clearDosages before each reload, because loadDosages adds to pendingCount instead
 * of resetting it. Dose taps arrive through onResult; CheckInjectionTask then opens the
 * injection-site screen, or runs LogDosageTask to toggle the taken time and redraw. Feature keys
 * delivered to onKey show the mood card, turn on injection-site logging and show the inbox menu.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.alarmUtils.AlarmScheduler;
import com.pelletix.pfizermedsredesign.alarmUtils.ReminderScheduler;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.EventLabel;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.Mood;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.DosageRepository;
import com.pelletix.pfizermedsredesign.database2.InboxMessageDao;
import com.pelletix.pfizermedsredesign.database2.MoodDao;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.InboxActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.LogInjectionSiteActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.RefillDosageActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.activities.ViewAllDosageActivity;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.DashboardMedicationAdapter;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;
import com.pelletix.pfizermedsredesign.ui.ResultCallback;

import java.util.ArrayList;

/**
 * Handles clicks on its own views, feature-key callbacks from SettingsSync and the result callback
 * that is handed to the dose adapter.
 */
public class DashboardFragment extends Fragment
		implements
		View.OnClickListener, SettingsSync.KeyCallback,ResultCallback {
	private TextView greetingText, dateText, dayText, monthText, maxValueText,
			seekBarValueText, medicineStatusText, viewAllText, noDosageMessage;
	private ImageView weatherIcon, leftArrow, rightArrow, partialDoseIcon;
	private ImageButton noDosageButton;
	private RadioGroup emotionGroup;
	private RadioButton goodButton, okButton, badButton, worseButton;
	private CardView emotionsCard;

	/**
	 * Epoch millis inside the day being shown. bindViews sets it to now, and the arrows move it by
	 * one day through DateTimeUtils.
	 */
	private long currentDate;
	/**
	 * Number of dosages loaded for currentDate. It is also the seek bar maximum and the value that
	 * marks the fully-taken thumb state.
	 */
	private int totalDosages;
	/**
	 * Dosages whose taken time is 0. loadDosages only increments it, so it must be zeroed before
	 * every load.
	 */
	private int pendingCount;
    /**
     * Set by onResult and read by CheckInjectionTask, both for the lookup and as the extra passed
     * to the injection-site screen.
     */
    private int dosageId;
	/**
	 * Refreshed in onResume and compared against the cap of 15 by both add-medication entry
	 * points.
	 */
	private int medicineCount;
	/**
	 * Mood stored for currentDate, or null when none exists. saveMood creates one on the first
	 * tap.
	 */
	private Mood mood;
	/**
	 * The dose LogDosageTask toggles. CheckInjectionTask loads it by id, or onActivityResult
	 * replaces it with the dose returned from the injection-site screen.
	 */
	private Dosage selectedDosage;
	private SeekBar seekBar;
	private View rootView;
	/**
	 * Filled from a string-array resource in onCreateView and passed to SettingsSync on every
	 * resume.
	 */
	private String[] featureKeys = {};
	/**
	 * Only onKey writes these two flags, and only ever to true.
	 */
	private boolean bodyMappingEnabled = false;
	private boolean inboxEnabled = false;
	private BroadcastReceiver refreshReceiver;
	/**
	 * Full list for the day. loadDosages replaces it as a whole list rather than adding to it.
	 */
	private ArrayList<DashBoardDosage> dosages = new ArrayList<>();
	/**
	 * Starts true, so the new-message icon shows until the first background check finishes.
	 */
	private boolean hasUnreadInbox = true;
	private String medicineName;
	/**
	 * True from onResume until onStop. The refresh receiver skips dosage reloads while it is true.
	 */
	private boolean resumed;

	/**
	 * At most the first three entries of dosages; this list backs the dashboard adapter.
	 */
	private final ArrayList<DashBoardDosage> dashboardDosages = new ArrayList<>();
	// <editor-fold desc="Public Methods">
	// ====================== Public Methodes ========================

	public static DashboardFragment newInstance() {
		// The arguments bundle is empty; nothing in this class reads it.
		DashboardFragment fragment = new DashboardFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	// </editor-fold>

	// <editor-fold desc="Implemented Methods">
	// ====================== Implemented Methods ========================

	@Override
	public void onAttach(Context context){
		// Registering on attach keeps refresh broadcasts arriving while the view is not on screen;
		// onDetach undoes it.
		super.onAttach(context);
		registerRefreshReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// bindViews, called below, also sets currentDate to now and starts the first
		// LoadDashboardTask, so every new view opens on today.
		rootView = inflater.inflate(R.layout.activity_dashboard, container, false);
		AnalyticsTracker.getInstance().sendScreenView("Dashboard Screen");
		bindViews();
		setupToolbar();
		featureKeys = getResources().getStringArray(R.array.dashBoard_fragment);
		PreferenceStore.putPreference("enterMedication", true);
		refreshInboxStatus();
		return rootView;
	}

	@Override
	public void onDetach(){
		super.onDetach();
		unregisterRefreshReceiver();
	}

	// </editor-fold>

	// <editor-fold desc="Action Methods">
	// ====================== Action Methodes ========================

	@Override
	public void onClick(View view) {
		// Both arrow cases clear the shared counts before shifting the date, so the reload starts
		// from zero.
		switch (view.getId()) {
			case R.id.img_left_arrow:
				clearDosages();
				AnalyticsTracker.getInstance().sendEvent(ScreenName.dashboard, UserAction.tapDateLeft, EventLabel.leftDateTapped.toString(), "Dashboard Screen");
				currentDate = DateTimeUtils.subtractDay(currentDate);
				new LoadDashboardTask().execute();
				break;
			case R.id.img_right_arrow:
				clearDosages();
				AnalyticsTracker.getInstance().sendEvent(ScreenName.dashboard, UserAction.tapDateRight, EventLabel.rightDateTapped.toString(), "Dashboard Screen");
				currentDate = DateTimeUtils.plusOneDay(currentDate);
				new LoadDashboardTask().execute();
				break;
			case R.id.txv_view_all:
				AnalyticsTracker.getInstance().sendEvent(ScreenName.dashboard, UserAction.tapViewAll, EventLabel.viewAllTapped.toString(), "Dashboard Screen");
				Intent intent = new Intent(getActivity(), ViewAllDosageActivity.class);
				intent.putExtra("current_date", currentDate);
				// Request code 2 is not handled in onActivityResult, so whatever that screen
				// returns is ignored here.
				startActivityForResult(intent, 2);
				break;
			case R.id.emotion_worse:
				AnalyticsTracker.getInstance().sendEvent(ScreenName.mood, UserAction.worstEmoticon, EventLabel.moodEmoticonsTapped.toString(), "Dashboard Screen");
				saveMood("WORST");
				break;
			case R.id.emotion_bad:
				AnalyticsTracker.getInstance().sendEvent(ScreenName.mood, UserAction.badEmoticon, EventLabel.moodEmoticonsTapped.toString(), "Dashboard Screen");
				saveMood("BAD");
				break;

			case R.id.emotion_ok:
				AnalyticsTracker.getInstance().sendEvent(ScreenName.mood, UserAction.okEmoticon, EventLabel.moodEmoticonsTapped.toString(), "Dashboard Screen");
				saveMood("OK");
				break;

			case R.id.emotion_good:
				AnalyticsTracker.getInstance().sendEvent(ScreenName.mood, UserAction.goodEmoticon, EventLabel.moodEmoticonsTapped.toString(), "Dashboard Screen");
				saveMood("GOOD");
				break;
			case R.id.imgBtn_no_dosage:
				// 15 medicines is the cap; at or past it a dialog explains the limit instead of
				// offering to add. medicineCount is read on each resume.
				if (medicineCount >= 15) {
					DialogHelper.showMessageDialog(getActivity(),
							getString(R.string.intro_title_add_medications),
							getString(R.string.medication_limit_dialog_message));
				} else {
					AnalyticsTracker.getInstance().sendEvent(ScreenName.medicine, UserAction.tapAddMedicationButton, EventLabel.addMedicationTapped.toString(), "Dashboard Screen");
					// Guards the scan options against a fragment that is no longer attached.
					if (getActivity() != null) {
						AppUtils.showScanEntryOptions(getActivity());
					}
				}
				break;
			case R.id.img_partial_dose:
				AnalyticsTracker.getInstance().sendEvent(ScreenName.dashboard, UserAction.tapPartialDoseNotification, EventLabel.partialDoseNotificationTapped.toString(), "Dashboard Screen");
				intent = new Intent(getActivity(),
						RefillDosageActivity.class);
				intent.putExtra("current_date", currentDate);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes only from CheckInjectionTask's injection-site screen. The dose it
		// returns, which carries the chosen site, is toggled by LogDosageTask.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			selectedDosage = data.getParcelableExtra("log_injection_result");
			medicineName = data.getStringExtra("medicineName");
			if (selectedDosage != null) {
				new LogDosageTask().execute();
			}
		}
	}

	@Override
	public void onResult(int dosageId, String medicineName) {
		// Stores the tapped dose's id and name, then defers to CheckInjectionTask to choose
		// between site logging and a direct toggle.
		this.dosageId = dosageId;
		this.medicineName = medicineName;
		new CheckInjectionTask().execute();
	}

	// </editor-fold>

	// <editor-fold desc="Lifecycle Methodes">
	// ====================== Lifecycle Methodes ========================

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_add, menu);
		MenuItem menuItemNew = menu.findItem(R.id.menu_inbox_new);
		MenuItem menuItem = menu.findItem(R.id.menu_inbox);
		// The unread flag picks which of the two inbox icons to show. A disabled inbox then hides
		// both: for example, unread true with inboxEnabled false leaves neither icon visible.
		if (hasUnreadInbox) {
			menuItemNew.setVisible(true);
			menuItem.setVisible(false);
		} else {
			menuItemNew.setVisible(false);
			menuItem.setVisible(true);
		}
		if (!inboxEnabled){
			menuItemNew.setVisible(false);
			menuItem.setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_add) {
			AnalyticsTracker.getInstance().sendEvent(ScreenName.medicine, UserAction.tapAddMedicationIcon, EventLabel.addMedicationIconTapped.toString(), "Dashboard Screen");
			if (medicineCount >= 15) {
				DialogHelper.showMessageDialog(getActivity(),
						getString(R.string.intro_title_add_medications),
						getString(R.string.medication_limit_dialog_message));
			} else {
				if (getActivity() != null) {
					AppUtils.showScanEntryOptions(getActivity());
				}

			}
			return true;
		} else if (item.getItemId() == R.id.menu_inbox || item.getItemId() == R.id.menu_inbox_new) {
			openInbox();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Recounted on each resume, so the cap check sees medicines added on other screens.
		medicineCount = DosageRepository.countActiveMedicines();
		AnalyticsTracker.getInstance().sendScreenView("Dashboard Screen");
		// Passes this as the KeyCallback, so any enabled keys reported for featureKeys reach
		// onKey.
		SettingsSync.getInstance().notifyEnabled(featureKeys, this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared only at onStop, not at pause, so broadcast reloads run only once the fragment is
		// no longer visible.
		resumed = false;
	}

	// </editor-fold>

	// <editor-fold desc="Private Methodes">
	// ====================== Private Methodes ========================

	private void updateSeekBarThumb(int currentProgress) {
		// Three thumb states. Example with totalDosages 4: progress 0 hides the label and shifts
		// the thumb by -4 at alpha 191. Progress 4 hides the thumb (alpha 0) and shows "4" in its
		// place. Progress 2 shows both the thumb and "2". The label is placed at the thumb's left
		// bound minus half its minimum width. When the total is 0, progress 0 takes the first
		// branch.
		int spaceStart = seekBar.getThumb().getBounds().left;
		int offset = seekBar.getThumb().getMinimumWidth() / 2;
		if (currentProgress == 0) {
			seekBar.setThumbOffset(-4);
			seekBarValueText.setVisibility(View.INVISIBLE);
			seekBar.getThumb().mutate().setAlpha(191);
		} else if (currentProgress == totalDosages) {
			seekBar.setThumbOffset(0);
			seekBar.getThumb().mutate().setAlpha(0);
			seekBarValueText.setVisibility(View.VISIBLE);
			seekBarValueText.setText(String.valueOf(currentProgress));
			seekBarValueText.setTranslationX(spaceStart - offset);
		} else {
			seekBar.setThumbOffset(0);
			seekBar.getThumb().mutate().setAlpha(191);
			seekBarValueText.setVisibility(View.VISIBLE);
			seekBarValueText.setText(String.valueOf(currentProgress));
			seekBarValueText.setTranslationX(spaceStart - offset);
		}
	}



	private void updateSeekBar() {
		// Disabled so the user cannot drag it; the progress only mirrors stored taken times.
		seekBar.setEnabled(false);
		maxValueText.setText(String.valueOf(totalDosages));
		seekBar.setMax(totalDosages);
		// Posted so the progress and label are set after layout, when the thumb bounds used for
		// translation are valid. Example: total 5 with 2 pending gives progress 3.
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				seekBar.setProgress(totalDosages - pendingCount);
				updateSeekBarThumb(totalDosages - pendingCount);
			}
		});
	}

	private void updateGreeting() {
		// Morning and afternoon windows are bounded by DateTimeUtils.withTime. Any time outside both,
		// including before the morning window, gets the evening greeting. The text is set even
		// without an activity; only the icon needs one.
		if (DateTimeUtils.withTime(0, 3, 1, 0, 0) <= System.currentTimeMillis()
				&& DateTimeUtils.withTime(0, 12, 0, 59, 999) >= System.currentTimeMillis()) {
			greetingText.setText(getString(R.string.good_morning));
			if (getActivity() == null) {
				return;
			}
			weatherIcon.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.morningicon));
		} else if (DateTimeUtils.withTime(0, 12, 1, 0, 0) <= System.currentTimeMillis()
				&& DateTimeUtils.withTime(0, 17, 0, 59, 999) >= System.currentTimeMillis()) {
			greetingText.setText(getString(R.string.good_afternoon));
			if (getActivity() == null) {
				return;
			}
			weatherIcon.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.afternoon_icon));
		} else {
			greetingText.setText(getString(R.string.good_evening));
			if (getActivity() == null) {
				return;
			}
			weatherIcon.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.night_icon));
		}
	}

	private void updateDateHeader(long epoch) {
		updateGreeting();
		// Forward navigation is disabled while today's date is shown
		if (DateTimeUtils.withTime(epoch, 0, 0, 0, 0) == DateTimeUtils.withTime(0, 0, 0, 0, 0)) {
			rightArrow.setEnabled(false);
			if (getActivity() != null) {
				rightArrow
						.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.gray_caret));
			}
		} else {
			rightArrow.setEnabled(true);
			if (getActivity() != null) {
				rightArrow
						.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.right_arrow_icon));
			}
		}

		// Backward navigation stops at the day the terms were agreed. If they were agreed at 10:00
		// on a given day, that day's midnight is earlier, so the left arrow is disabled there and
		// enabled one day later. With the default 0, every day's midnight is greater, so the arrow
		// stays enabled.
		long termsAndConditionDate = (long) PreferenceStore
				.getPreference("terms_agreed_date", 0L);
		if (DateTimeUtils.withTime(epoch, 0, 0, 0, 0) <= termsAndConditionDate) {
			leftArrow.setEnabled(false);
			leftArrow.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.left_arrow_disabled));
		} else {
			leftArrow.setEnabled(true);
			leftArrow.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.nav_back_icon));
		}
		dateText.setText(DateTimeUtils.formatDate(epoch, 101));
		dayText.setText(DateTimeUtils.formatDate(epoch, 102)
						.toUpperCase());
		monthText.setText(DateTimeUtils.formatDate(epoch, 103)
						.toUpperCase());
	}

	private void updateDosageList() {
		// With no dosages the plural text is built with a quantity of 0; otherwise 0 pending
		// selects the all-taken message. Example: 2 pending gives the plural form for 2, formatted
		// with 2.
		if (totalDosages != 0) {
			if (pendingCount == 0) {
				medicineStatusText.setText(getString(R.string.all_medicine_taken));
			} else {
				String tempText = getResources().getQuantityString(
						R.plurals.dashboard_total_medicine, pendingCount);
				tempText = String.format(tempText, pendingCount);
				medicineStatusText.setText(tempText);
			}
		} else {
			String tempText = getResources().getQuantityString(
					R.plurals.dashboard_total_medicine, pendingCount);
			tempText = String.format(tempText, pendingCount);
			medicineStatusText.setText(tempText);
		}

		// Appends to dashboardDosages, so callers must clear it first, as clearDosages and
		// LogDosageTask do.
		int noOfRecords = dosages.size() < 3 ? dosages.size() : 3;
		for (int i = 0; i < noOfRecords; i++) {
			dashboardDosages.add(dosages.get(i));
		}
		// The partial-dose icon can appear only when three or fewer dosages exist. Example: 5
		// dosages give three cards, a visible "view all" and no partial icon.
		if (dosages.size() <= 3) {
			viewAllText.setVisibility(View.GONE);
			if (hasPartialDose()) {
				partialDoseIcon.setVisibility(View.VISIBLE);
			} else {
				partialDoseIcon.setVisibility(View.GONE);
			}
		} else {
			viewAllText.setVisibility(View.VISIBLE);
			partialDoseIcon.setVisibility(View.GONE);
		}
		RecyclerView medDetailRecyclerView = (RecyclerView) rootView
				.findViewById(R.id.med_detail_recyclerView);

		if (dashboardDosages.size() != 0) {
			medDetailRecyclerView.setVisibility(View.VISIBLE);
			noDosageButton.setVisibility(View.GONE);
			noDosageMessage.setVisibility(View.GONE);
			// A new three-column layout manager and adapter are created on every redraw.
			medDetailRecyclerView.setLayoutManager(new GridLayoutManager(
					getActivity(), 3, GridLayoutManager.VERTICAL, false));
			DashboardMedicationAdapter dashboardMedicationAdapter = new DashboardMedicationAdapter(
					this, dashboardDosages, getActivity(),
					"Dashboard Screen");
			medDetailRecyclerView.setAdapter(dashboardMedicationAdapter);
		} else {
			// With no cards, the list, "view all" and partial icon are hidden and the
			// add-medication prompt is shown.
			viewAllText.setVisibility(View.GONE);
			partialDoseIcon.setVisibility(View.GONE);
			medDetailRecyclerView.setVisibility(View.GONE);
			noDosageButton.setVisibility(View.VISIBLE);
			noDosageMessage.setVisibility(View.VISIBLE);
		}
	}

	private void clearDosages() {
		// Resets all loaded state; it is required before loadDosages because pendingCount
		// accumulates.
		dosages.clear();
		dashboardDosages.clear();
		totalDosages = 0;
		pendingCount = 0;
	}

	private void setupToolbar() {
		Toolbar toolbar = null;
		if (getActivity() != null){
			toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		}
		if (toolbar != null) {
			toolbar.setTitle(getResources().getString(
					R.string.navigation_menu_today));
			((AppCompatActivity) getActivity())
					.setSupportActionBar(toolbar);
		}
		// Runs even when no toolbar is found, so the menu callbacks still fire.
		setHasOptionsMenu(true);
	}

	private void saveMood(String moodType) {
		// When the day has no mood yet, a new one is created and inserted. Both branches then end
		// in MoodDao.saveMood with the tapped type and currentDate. The buttons are enabled only
		// on today, so moods are saved for today.
		if (mood == null) {
			mood = new Mood();
			MoodDao moodDao = new MoodDao();
			mood.setMoodType(moodType);
			mood.setMoodDate(currentDate);
			moodDao.insert(mood);
		}
		mood.setMoodType(moodType);
		mood.setMoodDate(currentDate);
		MoodDao.saveMood(mood);
	}

	private void selectEmotionRadio(String emotion) {
		// A value matching none of the four types leaves the group's current check unchanged.
		switch (emotion) {
			case "WORST":
				worseButton.setChecked(true);
				break;
			case "BAD":
				badButton.setChecked(true);
				break;
			case "OK":
				okButton.setChecked(true);
				break;
			case "GOOD":
				goodButton.setChecked(true);
				break;
		}
	}

	private void loadMood() {
		// Runs inside LoadDashboardTask's background step; null means nothing is stored for that
		// day.
		mood = MoodDao.getMoodForDate(currentDate);
	}

	private void bindViews() {
		seekBar = (SeekBar) rootView.findViewById(R.id.seek_bar_with_text);
		maxValueText = (TextView) rootView.findViewById(R.id.text_view_max_value);
		seekBarValueText = (TextView) rootView
				.findViewById(R.id.text_view_seekbar_value);
		dateText = (TextView) rootView.findViewById(R.id.txv_date);
		dayText = (TextView) rootView.findViewById(R.id.txv_day);
		monthText = (TextView) rootView.findViewById(R.id.txv_month);
		medicineStatusText = (TextView) rootView
				.findViewById(R.id.txv_medicine_status);
		noDosageMessage = (TextView) rootView.findViewById(R.id.txv_no_dosage_msg);
		greetingText = (TextView) rootView.findViewById(R.id.txv_status);
		viewAllText = (TextView) rootView.findViewById(R.id.txv_view_all);
		leftArrow = (ImageView) rootView.findViewById(R.id.img_left_arrow);
		rightArrow = (ImageView) rootView.findViewById(R.id.img_right_arrow);
		weatherIcon = (ImageView) rootView.findViewById(R.id.img_current_weather);
		noDosageButton = (ImageButton) rootView.findViewById(R.id.imgBtn_no_dosage);
		partialDoseIcon = (ImageView) rootView.findViewById(R.id.img_partial_dose);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		noDosageButton.setOnClickListener(this);
		viewAllText.setOnClickListener(this);

		emotionGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_emotion);
		goodButton = (RadioButton) rootView.findViewById(R.id.emotion_good);
		okButton = (RadioButton) rootView.findViewById(R.id.emotion_ok);
		badButton = (RadioButton) rootView.findViewById(R.id.emotion_bad);
		worseButton = (RadioButton) rootView.findViewById(R.id.emotion_worse);
		goodButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		badButton.setOnClickListener(this);
		worseButton.setOnClickListener(this);
		partialDoseIcon.setOnClickListener(this);

		emotionsCard = (CardView) rootView.findViewById(R.id.card_view_fourth);
		// Starts on today. The first load is started here, once every view it redraws has been
		// bound.
		currentDate = System.currentTimeMillis();
		clearDosages();
		new LoadDashboardTask().execute();

	}

	private void openInbox() {
		AnalyticsTracker.getInstance().sendEvent(ScreenName.inbox, UserAction.tapInboxIcon, EventLabel.inboxIconTapped.toString(), "Dashboard Screen");
		startActivity(new Intent(getActivity(), InboxActivity.class));
	}

	private void refreshInboxStatus() {
		// Queries unread messages off the main thread, then invalidates the menu so
		// onCreateOptionsMenu reruns with the new flag. The isAdded check skips this when the
		// fragment has gone.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				hasUnreadInbox = InboxMessageDao.hasUnreadMessages();
				return null;
			}
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (isAdded() && getActivity() != null) {
					getActivity().invalidateOptionsMenu();
				}
			}
		}.execute();
	}

    private boolean toggleDosageTaken(Dosage dosage) {
        // Runs on LogDosageTask's background thread. A taken time of 0 means not taken, so the
        // method toggles between now and 0. A null or inactive dose leaves isUpdated false, and no
        // redraw follows.
        boolean isUpdated = false;
        AlarmScheduler alarmScheduler = new AlarmScheduler(getActivity());
        if (dosage != null && dosage.isActive()) {
            // The same combined week, month, year and dose key identifies the alarm in both the
            // cancel and reschedule branches.
            int medicineAlarmId = ReminderScheduler.combineTimeKey(dosage.getWeekNumber(),
                    dosage.getMonthNumber(), dosage.getYearNumber(), dosage.getDosageId());
            if (0 == dosage.getTakenTime()) {
                dosage.setTakenTime(System.currentTimeMillis());
                isUpdated = DosageDao.updateDosage(dosage);
                // Only a reminder still in the future is cancelled on take, or rescheduled on
                // untake; past reminders are left alone.
                if (dosage.getReminderTime() >= System.currentTimeMillis()) {
                    ReminderScheduler.getInstance().cancelMedicineAlarm(
                            medicineAlarmId);
                }
            } else {
                dosage.setTakenTime(0);
                isUpdated = DosageDao.updateDosage(dosage);
                if (dosage.getReminderTime() >= System.currentTimeMillis()) {
                    alarmScheduler.scheduleNotification(dosage.getReminderTime(),
                            getString(R.string.notification_message), medicineAlarmId, false, dosage.getUserMedicineId());
                }
            }
        }
        if (isUpdated) {
            // Reloads so the totals and pending count reflect the change before onPostExecute
            // redraws. The adapter's list is cleared there, on the main thread.
            pendingCount = 0;
            loadDosages(currentDate);
        }
        return isUpdated;
    }

	// </editor-fold>

	// <editor-fold desc="Helper Inner Classes">
	// ====================== Helper Inner Classes ========================

	private class LogDosageTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(getActivity());
			if (selectedDosage.getTakenTime() != 0) {
				AnalyticsTracker.getInstance().sendEvent(ScreenName.medicine, UserAction.tapUntake,
						String.format(getString(R.string.ga_medicine_name), medicineName),
						"Dashboard Screen");
			} else {
				AnalyticsTracker.getInstance().sendEvent(ScreenName.dashboard, UserAction.tapTake,
						String.format(getString(R.string.ga_medicine_name), medicineName),
						"Dashboard Screen");
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return toggleDosageTaken(selectedDosage);
		}

		@Override
		protected void onPostExecute(Boolean isLogged) {
			super.onPostExecute(isLogged);
			if (isAdded() && isLogged) {
				// Cleared here on the main thread because updateDosageList appends; the progress
				// dialog is dismissed whether or not a redraw happens.
				dashboardDosages.clear();
				updateSeekBar();
				updateDosageList();
			}
			DialogHelper.dismissProgressDialog();
		}
	}

	private class CheckInjectionTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			selectedDosage = DosageDao.getDosageById(dosageId);
			return AppUtils.isInjectionDue(selectedDosage) && bodyMappingEnabled;
		}

		@Override
		protected void onPostExecute(Boolean isDue) {
			super.onPostExecute(isDue);
			if (!isAdded()) {
				return;
			}

			if (isDue) {
				Intent intent = new Intent(getActivity(), LogInjectionSiteActivity.class);
				intent.putExtra("dosage_id_key", dosageId);
				// Request code 1 routes the screen's result back through onActivityResult into
				// LogDosageTask.
				startActivityForResult(intent, 1);
			} else {
				new LogDosageTask().execute();
			}
		}
	}

	private class LoadDashboardTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(getActivity());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both loads write shared fields that onPostExecute then reads on the main thread.
			loadDosages(currentDate);
			loadMood();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isAdded()) {
				updateDateHeader(currentDate);
				updateSeekBar();
				updateDosageList();
				// Mood buttons accept input only while today is shown; other days show their
				// stored mood read-only.
				if (DateTimeUtils.withTime(currentDate, 0, 0, 0, 0) == DateTimeUtils.withTime(0, 0, 0, 0, 0)) {
					for (int i = 0; i < emotionGroup.getChildCount(); i++) {
						emotionGroup.getChildAt(i).setEnabled(true);
					}
				} else {
					for (int i = 0; i < emotionGroup.getChildCount(); i++) {
						emotionGroup.getChildAt(i).setEnabled(false);
					}
				}
				if (mood != null) {
					selectEmotionRadio(mood.getMoodType());
				} else {
					// Clearing the group keeps a previous day's selection from showing on a day
					// that has no mood.
					emotionGroup.clearCheck();
				}
			}
			DialogHelper.dismissProgressDialog();
		}
	}

	// </editor-fold>

	@Override
	public void onKey(final String key) {
		// Keys not matched below are ignored. The mood card is only ever made visible here.
		switch (key) {
			case "emotions":
				emotionsCard.setVisibility(View.VISIBLE);
				break;
			case "bodyMapping":
				bodyMappingEnabled = true;
				break;
			case "inbox":
				inboxEnabled = true;
				if (getActivity() != null){
					getActivity().invalidateOptionsMenu();
				}
				break;
		}
	}

	private void loadDosages(long date) {
		DosageRepository dosageRepository = new DosageRepository();
		// Replaces the list and total but only adds to pendingCount. Example: from 0, four dosages
		// with one taken leave pendingCount at 3.
		dosages = dosageRepository.getDosagesForDay(date);
		totalDosages = dosages.size();
		for (DashBoardDosage dosage : dosages) {
			if (dosage.getmTakenTime() == 0) {
				pendingCount++;
			}
		}
	}

	private boolean hasPartialDose() {
		for (DashBoardDosage dosage : dosages) {
			// A partial flag of 1 marks a partial dose; the first match returns true.
			if (dosage.getmIsPartial() == 1) return true;
		}
		return false;
	}

	private void registerRefreshReceiver() {
		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The "refreshDB" broadcast names a table in an extra. Inbox changes refresh the
				// unread flag; dosage changes reload the day.
				if (intent.getStringExtra("refreshDBTableName")
						.equalsIgnoreCase("InboxMessages")) {
					refreshInboxStatus();
				} else if (intent.getStringExtra("refreshDBTableName")
						.equalsIgnoreCase("dosages")) {
					// Reload only while the fragment is not in the foreground
					if (!resumed) {
						clearDosages();
						new LoadDashboardTask().execute();
					}
				}
			}
		};
		IntentFilter refreshDBIntent = new IntentFilter("refreshDB");
		if (getActivity() != null) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, refreshDBIntent);
		}
	}

	private void unregisterRefreshReceiver() {
		// Nothing is unregistered when registration never happened or the activity is already
		// gone.
		if (refreshReceiver == null || getActivity() == null) {
			return;
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
	}
}
