/*
 * Shows the profile of one user medication and lets the user log a dose from it. MedicineLoadTask
 * resolves a DashBoardDosage from the launching intent in the background. Back on the UI thread it
 * fills the name, image, description, remaining pills, last taken date, the collapsible video and
 * product-document lists and the take-now button. A second queued task starts a download service
 * for the master medicine's files and builds a receiver that redraws the medicine views on a local
 * "RefreshProfileData" broadcast; the receiver is registered while the screen is started and
 * dropped in onStop. Taking or un-taking a dose runs in DosageToggleTask, which writes the dosage,
 * adjusts its reminder alarm, reloads the dosage and redraws the counters.
 */
package com.pelletix.pfizermedsredesign.presentation_layer.activities;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.config.SettingsSync;
import com.pelletix.pfizermedsredesign.alarmUtils.AlarmScheduler;
import com.pelletix.pfizermedsredesign.alarmUtils.ReminderScheduler;
import com.pelletix.pfizermedsredesign.analytics.AnalyticsTracker;
import com.pelletix.pfizermedsredesign.analytics.ScreenName;
import com.pelletix.pfizermedsredesign.analytics.UserAction;
import com.pelletix.pfizermedsredesign.database2.DosageDao;
import com.pelletix.pfizermedsredesign.database2.DosageRepository;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.database2.MedicinePdfContentDao;
import com.pelletix.pfizermedsredesign.database2.MedicineVideoDao;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.data_model.DashBoardDosage;
import com.pelletix.pfizermedsredesign.data_model.Dosage;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.data_model.MedicineVideo;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.data_model.medicine_details.MedicinePDFContent;
import com.pelletix.pfizermedsredesign.medication.lookup.MedicationType;
import com.pelletix.pfizermedsredesign.network_layer.MedsDownloadFileManager;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.ProductInformationAdapter;
import com.pelletix.pfizermedsredesign.presentation_layer.adapters.VideoListAdapter;
import com.pelletix.pfizermedsredesign.ui.AppUtils;
import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;
import com.pelletix.pfizermedsredesign.ui.DialogHelper;
import com.pelletix.pfizermedsredesign.ui.ImageTransform;
import com.pelletix.pfizermedsredesign.ui.Logger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as the click listener for the screen's buttons, as the SettingsSync.KeyCallback that
 * receives feature keys, and as the listener VideoListAdapter calls when a video row is tapped.
 */
public class MedicationProfileActivity extends BaseActivity implements View.OnClickListener, SettingsSync.KeyCallback, VideoListAdapter.OnVideoClickListener {
    private TextView viewVideosLessMoreText, videosHeaderText, viewLessMoreText;
    private RelativeLayout viewAllContainer;
    private RelativeLayout viewAllVideoContainer;
    private RelativeLayout viewAllLayout, viewLessMoreLayout, viewVideosLessMoreLayout, viewAllVideosLayout;
    private TextView medicationNameText;
    private ImageView medicationTypeImage;
    /**
     * Set on a background thread by loadDosageFromIntent and read by the UI-thread update methods
     * after MedicineLoadTask finishes. It stays null if neither intent path yields a dosage.
     */
    private DashBoardDosage dashboardDosage;
    /**
     * Non-null only while a clip is loaded. The audio button reads null as "start" and a playing
     * player as "stop". Completion and stopAudio release the player and set this back to null.
     */
    private MediaPlayer mediaPlayer = null;
    private RecyclerView videoRecyclerView;
    private RecyclerView productRecyclerView;
    /**
     * The medication name, used in each analytics label and passed to the product document adapter
     * and to ProductInformationActivity.
     */
    private String medicineName;
    private ScrollView scrollContainer;
    private TextView lastTakenDateText, pillRemainingText, scientificNameText;
    private RelativeLayout injectionDiaryButton;
    private RelativeLayout takeNowButton;
    private ImageView audioImage;
    /**
     * Together with bodyMappingEnabled, decides whether the injection diary button shows and
     * whether take-now opens the injection-site screen.
     */
    private boolean injectionEligible;

    private int activeMedicineCount;
    private RelativeLayout adverseEventButton, videoContainer;
    /**
     * Both lists are replaced by the DAO results in updateMedicineDetails. The on-screen adapters
     * get either the whole list or a prefix of it, so row positions index these lists directly.
     */
    private ArrayList<MedicineVideo> videoList = new ArrayList<>();
    private ArrayList<MedicinePDFContent> pdfList = new ArrayList<>();
    private int pageOffset = 0;
    /**
     * Only ever set to true, by onKey("bodyMapping").
     */
    private boolean bodyMappingEnabled = false;
    private View productDividerLine, videoDividerLine;
    /**
     * Filled from MasterMedicineDao in updateMedicineViews. In the no-master-medicine branch it is
     * an empty MasterMedicine, which the edit menu then passes to AddMedicationActivity.
     */
    private MasterMedicine masterMedicine;
    private TextView productHeaderText;
    /**
     * Null until the media download task asks for a download. Registering and unregistering do
     * nothing while it is null.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.medication_profile_header));
        bindViews();
        // The keys in the view_all_screen array are handed to SettingsSync along with this
        // activity, whose onKey handles the ones it reports.
        String[] settingKeys = getResources().getStringArray(R.array.view_all_screen);
        SettingsSync.getInstance().notifyEnabled(settingKeys, this);
        // Called after bindViews, so this task is queued behind MedicineLoadTask on AsyncTask's
        // default serial executor. That matters because its doInBackground reads dashboardDosage,
        // which the load task sets.
        startMediaDownload();
    }

    //update pdf list
    private void updatePdfList(boolean isViewMore) {
        // Chooses how many product documents to show. With 3 or fewer, the whole list shows and
        // the toggle and view-all links are hidden. Otherwise isViewMore false shows the first 3
        // under a "view more" label. True shows up to 6 under "view less", and the view-all link
        // appears only when more than 6 exist. For example, 8 documents with isViewMore true gives
        // subList(0, 6) plus view-all, while 5 documents gives all 5 without it.
        ProductInformationAdapter adapter;
        if (pdfList.size() <= 3) {
            adapter = new ProductInformationAdapter(this, pdfList, medicineName);
            viewLessMoreText.setText(getString(R.string.txt_view_more));
            viewAllLayout.setVisibility(View.GONE);
            viewLessMoreLayout.setVisibility(View.GONE);
        } else {
            // The toggle is visible whenever there are more than 3 documents; its label, set
            // below, tells onClick which way the next tap goes.
            viewLessMoreLayout.setVisibility(View.VISIBLE);
            if (isViewMore) {
                if (pdfList.size() > 6) {
                    adapter = new ProductInformationAdapter(this, pdfList.subList(0, 6), medicineName);
                    viewAllLayout.setVisibility(View.VISIBLE);
                } else {
                    adapter = new ProductInformationAdapter(this, pdfList, medicineName);
                    viewAllLayout.setVisibility(View.GONE);
                }
                viewLessMoreText.setText(getString(R.string.txt_view_less));
            } else {
                adapter = new ProductInformationAdapter(this, pdfList.subList(0, 3), medicineName);
                viewLessMoreText.setText(getString(R.string.txt_view_more));
                viewAllLayout.setVisibility(View.GONE);
            }
        }

        if (productRecyclerView != null) {
            productRecyclerView.setAdapter(adapter);
        }
    }

    // loads the dosage in the background, then fills the profile
    private class MedicineLoadTask extends AsyncTask<Void, String, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread because it queries the repository and DAOs. onPreExecute
            // shows the progress dialog first, and onPostExecute does the view work back on the UI
            // thread.
            loadDosageFromIntent();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogHelper.showProgressDialog(MedicationProfileActivity.this);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Details are drawn before the counters, and the progress dialog is dismissed only
            // after both.
            updateMedicineDetails();
            updateDosageInfo();
            DialogHelper.dismissProgressDialog();
        }
    }

    // update remaining pills, last taken date and the take-now button
    private void updateDosageInfo() {
        if (MedicationType.getInstance().getById(dashboardDosage.getmType()).isDosageEnabled()) {
            // Remaining doses are the total pill count minus the pills recorded as taken for this
            // user medicine. For example, 30 total with 12 taken formats as 18 of 30 through
            // remaining_hyphen. Medication types with dosage tracking off show not applicable
            // instead.
            int dosagesTaken = DosageDao.getTotalPillsTaken(dashboardDosage.getmUserMedicineId());
            int remainingDoses = (dashboardDosage.getmTotalPills() - dosagesTaken);
            pillRemainingText.setText(String.format(getString(R.string.remaining_hyphen), remainingDoses, dashboardDosage.getmTotalPills()));
        } else {
            pillRemainingText.setText(getString(R.string.not_applicable));
        }
        // A latest dosage date of 0 means no dose has been recorded, and the view shows not
        // applicable.
        long lastDate = DosageDao.getLatestDosageDate(dashboardDosage.getmUserMedicineId());
        if (lastDate != 0) {
            String formattedLastDate = DateTimeUtils.formatDate(lastDate, 106);
            lastTakenDateText.setText(formattedLastDate);
        } else {
            lastTakenDateText.setText(getString(R.string.not_applicable));
        }
        // This method only ever hides take-now. It hides the button when there is no dosage date,
        // or when the dosage date at midnight differs from what withTime(0, 0, 0, 0, 0) returns.
        // It also hides it when the dose already has a taken time or when the medication's active
        // flag is "0".
        if (dashboardDosage.getmDosageDate() != 0) {
            if (DateTimeUtils.withTime(dashboardDosage.getmDosageDate(), 0, 0, 0, 0) !=
                    DateTimeUtils.withTime(0, 0, 0, 0, 0) ||
                    dashboardDosage.getmTakenTime() != 0 || dashboardDosage.getmMedicationActive().equals("0")) {
                takeNowButton.setVisibility(View.GONE);
            }
        } else {
            takeNowButton.setVisibility(View.GONE);
        }
    }

    // video item clicked
    @Override
    public void onItemClick(View view, int position) {
        if (position != RecyclerView.NO_POSITION) {
            // The position indexes videoList directly, which matches the adapter because each
            // adapter is built on videoList or a prefix of it. The video's url string is what is
            // passed on as the video id.
            MedicineVideo video = videoList.get(position);
            String videoId = video.getUrl();
            openVideo(videoId);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medication_profile;
    }

    // update video to videolistadapter
    private void updateVideoList(boolean isViewMore) {
        VideoListAdapter adapter;
        // Same paging rules as updatePdfList: 3 or fewer show in full; otherwise 3 when collapsed,
        // and up to 6 when expanded with a view-all link only past 6. For example, 7 videos
        // expanded gives subList(0, 6) plus view-all.
        if (videoList.size() <= 3) {
            adapter = new VideoListAdapter(videoList, this);
            viewVideosLessMoreText.setText(getString(R.string.txt_view_more));
            viewAllVideosLayout.setVisibility(View.GONE);
            viewVideosLessMoreLayout.setVisibility(View.GONE);
        } else {
            viewVideosLessMoreLayout.setVisibility(View.VISIBLE);
            if (isViewMore) {
                if (videoList.size() > 6) {
                    adapter = new VideoListAdapter(videoList.subList(0, 6), this);
                    viewAllVideosLayout.setVisibility(View.VISIBLE);
                } else {
                    adapter = new VideoListAdapter(videoList, this);
                    viewAllVideosLayout.setVisibility(View.GONE);
                }
                viewVideosLessMoreText.setText(getString(R.string.txt_view_less));
            } else {
                adapter = new VideoListAdapter(videoList.subList(0, 3), this);
                viewVideosLessMoreText.setText(getString(R.string.txt_view_more));
                viewAllVideosLayout.setVisibility(View.GONE);
            }
        }
        // A non-empty list gets the adapter; an empty one hides the whole video container instead
        // of showing an empty list.
        if (videoList != null && videoList.size() != 0)
            videoRecyclerView.setAdapter(adapter);
        else
            videoContainer.setVisibility(View.GONE);
        // The click listener is attached to the adapter whether or not it was set on the
        // RecyclerView; onItemClick then routes taps to openVideo.
        adapter.setOnVideoClickListener(this);
    }

    // open the video
    private void openVideo(String videoId) {
        // The video id travels to BrightCoveActivity as the "videoId" extra.
        Intent intent = new Intent(this, BrightCoveActivity.class);
        intent.putExtra("videoId", videoId);
        startActivity(intent);
    }

    //audio play
    private void playAudio(String audioUrl) {
        try {
            // A null or empty path does nothing: no player is made and mediaPlayer stays null, so
            // the next tap tries again.
            if (!TextUtils.isEmpty(audioUrl)) {
                mediaPlayer = new MediaPlayer();
                // The path is a local file, here the master medicine's local audio copy. It is
                // handed to the player as a file descriptor, and the stream can be closed once
                // setDataSource has returned.
                FileInputStream fis = new FileInputStream(new File(audioUrl));
                mediaPlayer.setDataSource(fis.getFD());
                fis.close();
                mediaPlayer.setLooping(false);
                // prepare() loads the clip synchronously on the UI thread before the listeners
                // below are attached.
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                    }
                });
                // On completion the player releases itself and clears the field, so the next tap
                // on the audio button builds a new player.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        mediaPlayer = null;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        mediaPlayer = null;
                    }
                });
                // Returning true from an error listener marks the error as handled, so MediaPlayer
                // does not go on to call the completion listener for it.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
            }
        } catch (IOException e) {
            Logger.logDebug(e.getMessage());
            Toast.makeText(this, getResources().getString(R.string.error_audio_notplay), Toast.LENGTH_SHORT).show();
        }
    }

    private class DosageToggleTask extends AsyncTask<Dosage, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Shows the progress dialog before the write. onPostExecute redraws the counters only
            // when the toggle reported success, and dismisses the dialog either way.
            super.onPreExecute();
            DialogHelper.showProgressDialog(MedicationProfileActivity.this);
        }

        @Override
        protected Boolean doInBackground(Dosage... dosages) {
            // Only the first dosage passed to execute is toggled.
            return toggleDosageTaken(dosages[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                updateDosageInfo();
            }
            DialogHelper.dismissProgressDialog();
        }
    }

    private boolean toggleDosageTaken(Dosage dosage) {
        // Flips the taken state of one dose and returns whether the DAO write succeeded. A null or
        // inactive dosage is left alone and gives false.
        boolean isToggled = false;
        AlarmScheduler alarmScheduler = new AlarmScheduler(this);
        if (dosage != null && dosage.isActive()) {
            // The alarm key combines week, month, year and dosage id. The same key is used below
            // both to reschedule and to cancel this dose's reminder.
            int timeKey = ReminderScheduler.combineTimeKey(dosage.getWeekNumber(), dosage.getMonthNumber(), dosage.getYearNumber(), dosage.getDosageId());
            if (dosage.getTakenTime() != 0) {
                dosage.setTakenTime(0);
                isToggled = DosageDao.updateDosage(dosage);
                // Un-taking a dose re-arms its reminder only if the reminder time is still ahead.
                // For example, a 9:00 reminder cleared at 8:30 is scheduled again, while one
                // cleared at 9:30 is not.
                if (dosage.getReminderTime() >= System.currentTimeMillis())
                    alarmScheduler.scheduleNotification(dosage.getReminderTime(), getString(R.string.notification_message), timeKey, false, dosage.getUserMedicineId());
            } else {
                dosage.setTakenTime(System.currentTimeMillis());
                isToggled = DosageDao.updateDosage(dosage);
                // Taking a dose before its reminder cancels the pending alarm; a reminder already
                // past is left as it is.
                if (dosage.getReminderTime() >= System.currentTimeMillis())
                    ReminderScheduler.getInstance().cancelMedicineAlarm(timeKey);
            }
        }
        // Reloads dashboardDosage after a successful write so updateDosageInfo in onPostExecute
        // reads the new state. A dosage from the intent is the copy it was opened with, so the
        // written taken time is copied onto it.
        if (isToggled) loadDosageFromIntent();
        if (isToggled && dashboardDosage.getmDosageId() == dosage.getDosageId()) dashboardDosage.setmTakenTime(dosage.getTakenTime());
        return isToggled;
    }

    private void startMediaDownload() {
        class MediaDownloadTask extends AsyncTask<Void, String, Void> {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs after MedicineLoadTask on the serial executor, so dashboardDosage is
                // already resolved. Medicines with an empty id or the "-1" id get no download and
                // no receiver.
                if (!TextUtils.isEmpty(dashboardDosage.getmMedicineId()) && !dashboardDosage.getmMedicineId().equals(String.valueOf(-1))) {
                    MasterMedicine masterMedicine = MasterMedicineDao.findFirstById(dashboardDosage.getmMedicineId());
                    // A missing master record, or one with an empty id, also skips the download.
                    if (masterMedicine != null && !TextUtils.isEmpty(masterMedicine.getMedicineId())) {
                        Intent intent = new Intent(MedicationProfileActivity.this, MedsDownloadFileManager.class);
                        ArrayList<String> downloadMasterMedicineId = new ArrayList<>();
                        downloadMasterMedicineId.add(masterMedicine.getMedicineId());
                        // The service receives a one-element list of master ids, with
                        // fromServiceCall set to false.
                        intent.putExtra("masterMedicineId", downloadMasterMedicineId);
                        intent.putExtra("fromServiceCall", false);
                        startService(intent);
                        // The receiver is only built here, off the UI thread; registering it is
                        // left to onPostExecute and onResume.
                        createRefreshReceiver();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Registration happens here on the UI thread, unless the screen has stopped since;
                // onResume registers it then. On the first onResume the receiver may not exist
                // yet, because this task has not finished.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) registerRefreshReceiver();
            }
        }
        new MediaDownloadTask().execute();
    }

    private void createRefreshReceiver() {
        // Only builds the receiver. registerRefreshReceiver registers it for the local
        // "RefreshProfileData" broadcast, and each broadcast reloads the master medicine views.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateMedicineViews();
            }
        };
    }

    private void registerRefreshReceiver() {
        if (refreshReceiver != null) {
            // Dropped first, so a second registration never doubles it.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("RefreshProfileData"));
        }
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        }
    }

    private void bindViews() {
        // Looks up each view once so the update and click methods can work on fields.
        scrollContainer = findViewById(R.id.sv_prime_container);
        medicationTypeImage = findViewById(R.id.img_medication_type);
        audioImage = findViewById(R.id.img_med_audio);
        medicationNameText = findViewById(R.id.txv_medication_name);
        lastTakenDateText = findViewById(R.id.txv_last_taken_date);
        pillRemainingText = findViewById(R.id.txv_pill_rem_counter);
        scientificNameText = findViewById(R.id.txv_medication_scientific_name);
        viewLessMoreText = findViewById(R.id.txt_btn_view_less_more);
        viewVideosLessMoreText = findViewById(R.id.txt_btn_view_video_less_more);
        takeNowButton = findViewById(R.id.rlbtn_take_now);
        injectionDiaryButton = findViewById(R.id.rlbtn_injection_diary);
        adverseEventButton = findViewById(R.id.rlbtn_report_adverse_event);
        viewLessMoreLayout = findViewById(R.id.rl_btn_view_less_more);
        viewVideosLessMoreLayout = findViewById(R.id.rl_btn_view_videos_less_more);
        viewAllLayout = findViewById(R.id.rl_btn_view_all);
        viewAllVideosLayout = findViewById(R.id.rl_btn_view_all_videos);
        videoContainer = findViewById(R.id.rl_video_container);
        // This local reads the same id as adverseEventButton. The local gets the click listener,
        // while the field gets its visibility from onKey("contactUs").
        RelativeLayout reportAdverseEventButton = findViewById(R.id.rlbtn_report_adverse_event);
        videoRecyclerView = findViewById(R.id.video_detail_recyclerView);
        productHeaderText = findViewById(R.id.txt_product_header);
        videosHeaderText = findViewById(R.id.txt_videos_header);
        viewAllContainer = findViewById(R.id.btn_view_all_container);
        viewAllVideoContainer = findViewById(R.id.btn_view_all_video_container);
        productDividerLine = findViewById(R.id.product_divider_line);
        videoDividerLine = findViewById(R.id.video_divider_line);
        if (videoRecyclerView != null) {
            // Vertical scrolling is turned off so each list lays out all its rows and the outer
            // ScrollView does the scrolling.
            videoRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
        // All clickable views route to onClick, which switches on the view id.
        audioImage.setOnClickListener(this);
        takeNowButton.setOnClickListener(this);
        injectionDiaryButton.setOnClickListener(this);
        viewAllLayout.setOnClickListener(this);
        viewAllVideosLayout.setOnClickListener(this);
        if (viewLessMoreLayout != null) {
            viewLessMoreLayout.setOnClickListener(this);
        }
        if (viewVideosLessMoreLayout != null) {
            viewVideosLessMoreLayout.setOnClickListener(this);
        }
        if (reportAdverseEventButton != null) {
            reportAdverseEventButton.setOnClickListener(this);
        }

        productRecyclerView = findViewById(R.id.product_detail_recyclerView);
        if (productRecyclerView != null) {
            productRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
        // Started last so every view field is bound before onPostExecute writes to them. It must
        // also be queued before startMediaDownload's task.
        new MedicineLoadTask().execute();
    }

    private void updateMedicineDetails() {
        // The branch depends on whether the dosage has a master medicine id. With one, videos and
        // documents are loaded from the DAOs and shown collapsed, then the master record fills the
        // image, audio and description. Without one (null or "-1"), the medication type's large
        // icon is shown and every media section is hidden.
        medicationNameText.setText(dashboardDosage.getmMedicineName());
        if (dashboardDosage.getmMedicineId() != null && !dashboardDosage.getmMedicineId().equals(String.valueOf(-1))) {
            // Only medicines with a master id make the image tappable. onClick additionally needs
            // a local product image before it opens the dialog.
            medicationTypeImage.setOnClickListener(this);
            videoList = MedicineVideoDao.findByMedicineId(dashboardDosage.getmMedicineId());
            if (videoList != null) {
                // A null list from the DAO hides that section's header, divider and view-all
                // container. An empty list goes through updateVideoList, which hides the video
                // container itself.
                updateVideoList(false);
            } else {
                viewAllVideoContainer.setVisibility(View.GONE);
                videosHeaderText.setVisibility(View.GONE);
                videoDividerLine.setVisibility(View.GONE);
            }
            pdfList = MedicinePdfContentDao.findByMedicineId(dashboardDosage.getmMedicineId());
            if (pdfList != null) {
                updatePdfList(false);
            } else {
                viewAllContainer.setVisibility(View.GONE);
                productHeaderText.setVisibility(View.GONE);
                productDividerLine.setVisibility(View.GONE);
                productDividerLine.setVisibility(View.GONE);
            }
            updateMedicineViews();
        } else {
            MedicationType medicationType = MedicationType.getInstance().getById(dashboardDosage.getmType());
            medicationTypeImage.setBackgroundResource(medicationType.getLargeIcon());
            audioImage.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            viewAllContainer.setVisibility(View.GONE);
            viewAllVideoContainer.setVisibility(View.GONE);
            productHeaderText.setVisibility(View.GONE);
            videosHeaderText.setVisibility(View.GONE);
            productDividerLine.setVisibility(View.GONE);
            videoDividerLine.setVisibility(View.GONE);
            masterMedicine = new MasterMedicine();
        }
        // When this runs after onKey("bodyMapping"), it hides the diary button again for medicines
        // that are not injectable.
        if (injectionEligible && bodyMappingEnabled) {
            injectionDiaryButton.setVisibility(View.VISIBLE);
        } else {
            injectionDiaryButton.setVisibility(View.GONE);
        }
    }

    private void loadDosageFromIntent() {
        // activeMedicineCount is read later by onCreateOptionsMenu to decide whether the edit item is shown.
        activeMedicineCount = DosageRepository.countActiveMedicines();
        Intent intent = getIntent();
        // When type_medication is 2, the screen was opened with a user medicine id and a date. The
        // day's dashboard dosages are fetched, and the first one whose user medicine id matches is
        // used. Any other value reads a serialized DashBoardDosage from
        // current_complete_medication instead.
        if (intent.getIntExtra("type_medication", -1) == 2) {
            int medicineId = intent.getIntExtra("current_medicine_id", -1);
            long date = intent.getLongExtra("dosage_date", 0);
            ArrayList<DashBoardDosage> dashBoardDosageList = new DosageRepository().getDosagesForDay(date);
            // The loop variable shadows the field, so the match is stored through this. If nothing
            // matches, the field keeps its previous value, which is null on the first load.
            for (DashBoardDosage dashboardDosage : dashBoardDosageList) {
                if (dashboardDosage.getmUserMedicineId() == medicineId) {
                    this.dashboardDosage = dashboardDosage;
                    this.medicineName = this.dashboardDosage.getmMedicineName();
                    break;
                }
            }
        } else {
            // On a reload from toggleDosageTaken this rereads the same extra, the copy the screen
            // was opened with.
            this.dashboardDosage = (DashBoardDosage) intent.getSerializableExtra("current_complete_medication");
            if (dashboardDosage != null) {
                this.medicineName = this.dashboardDosage.getmMedicineName();
            }
        }
        // Injectability is looked up by user medicine id each time a dosage is resolved.
        if (dashboardDosage != null) {
            injectionEligible = AppUtils.isInjectableMedicine(dashboardDosage.getmUserMedicineId());
        }
    }

    private void updateMedicineViews() {
        // Runs on first display and on each "RefreshProfileData" broadcast. It rereads the master
        // record each time, so thumbnail, audio and description paths written by a finished
        // download are picked up.
        scientificNameText.setVisibility(View.VISIBLE);
        masterMedicine = MasterMedicineDao.findFirstById(dashboardDosage.getmMedicineId());
        if (masterMedicine != null) {
            if (masterMedicine.getLocalThumbnail() != null && !masterMedicine.getLocalThumbnail().isEmpty()) {
                File file = new File(masterMedicine.getLocalThumbnail());
                // The local thumbnail is cropped to 72dp square and passed through ImageTransform.
                // The type's large icon serves as both placeholder and error image. NO_CACHE makes
                // Picasso skip its memory cache, so a file replaced at the same path is read
                // again.
                Picasso.get().load(file).centerCrop().resizeDimen(R.dimen.dimen_72dp, R.dimen.dimen_72dp).
                        placeholder(MedicationType.getInstance().getById(dashboardDosage.getmType()).getLargeIcon()).
                        transform(new ImageTransform()).
                        error(MedicationType.getInstance().getById(dashboardDosage.getmType()).getLargeIcon()).memoryPolicy(MemoryPolicy.NO_CACHE).
                        into(medicationTypeImage);
            } else {
                medicationTypeImage.setBackgroundResource(MedicationType.getInstance().getById(dashboardDosage.getmType()).getLargeIcon());
            }
            // An empty local audio path hides the audio button. A path whose file does not exist
            // disables the button without changing its visibility.
            if (!masterMedicine.getAudioUrlLocal().isEmpty()) {
                if (AppUtils.fileExists(masterMedicine.getAudioUrlLocal())) {
                    if (!masterMedicine.getAudioUrlLocal().isEmpty()) {
                        audioImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    audioImage.setEnabled(false);
                }
            } else {
                audioImage.setVisibility(View.GONE);
            }
            // An empty or null description leaves the scientific-name view with whatever text it
            // already had.
            if (masterMedicine.getMedicineDescription() != null && !masterMedicine.getMedicineDescription().isEmpty()) {
                scientificNameText.setText(masterMedicine.getMedicineDescription());
            }
        }
    }

    private void showProductImageDialog() {
        // Shows the local product image in a title-less dialog with a transparent background,
        // closed by back or by a tap outside. A failed load shows the type's large icon.
        Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        if (window != null) {
            // The no-title feature is requested before setContentView, because a Window accepts
            // feature requests only before its content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(R.layout.drug_image_dialog);
        File file = new File(masterMedicine.getLocalProductImage());
        ImageView img_medicine_large = dialog.findViewById(R.id.img_medicine_large);
        Picasso.get().load(file).error(MedicationType.getInstance().getById(dashboardDosage.getmType()).getLargeIcon()).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_medicine_large);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void takeDosage() {
        // For an injectable medicine with body mapping on, the user first picks an injection site
        // in LogInjectionSiteActivity under request code 1. The toggle then happens in
        // onActivityResult with the dosage it returns. Other medicines toggle directly.
        if (injectionEligible && bodyMappingEnabled) {
            Intent intent = new Intent(this, LogInjectionSiteActivity.class);
            intent.putExtra("dosage_id_key", dashboardDosage.getmDosageId());
            startActivityForResult(intent, 1);
        } else {
            markDosageTaken();
        }
    }

    private void markDosageTaken() {
        // Reads the stored dosage row by id and toggles that. If no row is found, nothing happens
        // and no dialog is shown.
        Dosage dosage = DosageDao.getDosageById(dashboardDosage.getmDosageId());
        if (dosage != null) {
            new DosageToggleTask().execute(dosage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. The injection screen returns the Dosage
        // to toggle under log_injection_result, and a null extra does nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Dosage dosage = data.getParcelableExtra("log_injection_result");
            if (dosage != null) {
                new DosageToggleTask().execute(dosage);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_medication_type:
                // The image dialog opens only when a local product image path exists. The
                // analytics event is sent only when product content is also present.
                if (masterMedicine != null && masterMedicine.getLocalProductImage() != null && !masterMedicine.getLocalProductImage().isEmpty()) {
                    if (masterMedicine.getProductContent() != null) {
                        trackEvent(ScreenName.productImage, UserAction.imageViewed, String.format(getString(R.string.ga_document_viewd), masterMedicine.getMedicineName(), UserAction.imageViewed.toString(), masterMedicine.getProductContent().getProductImage()), "Medication Profile Screen");
                    }
                    showProductImageDialog();
                }
                break;
            case R.id.img_med_audio:
                // With no player, a tap starts playback; with a playing player, it stops and
                // releases it. A player that exists but is not playing ignores the tap.
                if (mediaPlayer == null) {
                    if (masterMedicine != null) {
                        if (masterMedicine.getAudioUrl() != null) {
                            trackEvent(ScreenName.audio, UserAction.audioPlayed, String.format(getString(R.string.ga_document_viewd), masterMedicine.getMedicineName(), UserAction.audioPlayed.toString(), masterMedicine.getAudioUrl().getAudioValue()), "Medication Profile Screen");
                        }
                        playAudio(masterMedicine.getAudioUrlLocal());
                    }
                } else if (mediaPlayer.isPlaying()) {
                    stopAudio();
                }
                break;
            case R.id.rl_btn_view_less_more:
                // The toggle's current label picks the direction: "view less" collapses the list
                // to three, and any other label expands it.
                if (viewLessMoreText.getText().equals(getString(R.string.txt_view_less))) {
                    AnalyticsTracker.getInstance().
                            sendEvent(ScreenName.medicationProfile, UserAction.tapViewLess,
                                    String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                    updatePdfList(false);
                } else {
                    // Posted, so the analytics event and the scroll to the bottom run on a later
                    // pass of the UI thread, after updatePdfList below has swapped in the expanded
                    // adapter.
                    scrollContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsTracker.getInstance(). // tapViewMore
                                    sendEvent(ScreenName.medicationProfile, UserAction.tapViewMore,
                                            String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                            scrollContainer.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    updatePdfList(true);
                }
                break;

            case R.id.rl_btn_view_videos_less_more:
                if (viewVideosLessMoreText.getText().equals(getString(R.string.txt_view_less))) {
                    AnalyticsTracker.getInstance(). // tapViewLess
                            sendEvent(ScreenName.medicationProfile, UserAction.tapViewLess,
                                    String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                    updateVideoList(false);
                } else {
                    // Same posting as the document toggle, but this runnable only sends the
                    // analytics event and does not scroll.
                    scrollContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsTracker.getInstance(). // tapViewMore
                                    sendEvent(ScreenName.medicationProfile, UserAction.tapViewMore,
                                            String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                        }
                    });
                    updateVideoList(true);
                }
                break;

            case R.id.rlbtn_take_now:
                AnalyticsTracker.getInstance().
                        sendEvent(ScreenName.medicine, UserAction.tapTakeNow,
                                String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                // A partial dose that has not been taken asks for confirmation with the refill
                // message first. OK goes on to takeDosage, and cancel only closes the dialog.
                if (dashboardDosage.getmIsPartial() == 1 && dashboardDosage.getmTakenTime() == 0) {
                    DialogHelper.showTwoButtonDialog(this, getString(R.string.app_display_name), getString(R.string.refill_medication_dialog_message), getString(R.string.dialog_cancel_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    takeDosage();
                                }
                            });
                } else {
                    takeDosage();
                }
                break;

            case R.id.rlbtn_injection_diary:
                AnalyticsTracker.getInstance(). // tapInjectionDiary
                        sendEvent(ScreenName.medicine, UserAction.tapInjectionDiary,
                                String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                // The diary is opened with the user medicine id and the medicine name.
                Intent injectionDiaryIntent = new Intent(this, InjectionDiaryActivity.class);
                injectionDiaryIntent.putExtra("user_medicine", dashboardDosage.getmUserMedicineId());
                injectionDiaryIntent.putExtra("medicineName", dashboardDosage.getmMedicineName());
                startActivity(injectionDiaryIntent);
                break;

            case R.id.rl_btn_view_all:
                AnalyticsTracker.getInstance(). // tapViewAll
                        sendEvent(ScreenName.medicationProfile, UserAction.tapViewAll,
                                String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                Intent intent = new Intent(this, ProductInformationActivity.class);
                intent.putExtra("medicineName", medicineName);
                // The master medicine id travels under the dosage_id_key extra name.
                intent.putExtra("dosage_id_key", dashboardDosage.getmMedicineId());
                startActivity(intent);
                break;


            case R.id.rl_btn_view_all_videos:
                AnalyticsTracker.getInstance().
                        sendEvent(ScreenName.medicationProfile, UserAction.tapViewAll,
                                String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                intent = new Intent(this, ViewAllVideoListActivity.class);
                // The full videoList is passed, not the prefix shown on screen.
                intent.putParcelableArrayListExtra("VideoList", videoList);
                startActivity(intent);
                break;

            case R.id.rlbtn_report_adverse_event:
                AnalyticsTracker.getInstance().
                        sendEvent(ScreenName.adverseEvent, UserAction.tapAdverseEvent,
                                String.format(getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                // Opens the contact screen without any medicine extras.
                intent = new Intent(this, ContactUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onKey(String key) {
        // Only these two keys are handled; any other key is ignored. bodyMapping also switches
        // takeDosage to the injection-site path.
        switch (key) {
            case "bodyMapping":
                // The button is shown at once. updateMedicineDetails, when it runs later, hides it
                // again for medicines that are not injectable.
                bodyMappingEnabled = true;
                injectionDiaryButton.setVisibility(View.VISIBLE);
                break;

            case "contactUs":
                adverseEventButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void stopAudio() {
        // stop() is called only on a playing player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // The player is released and dropped even when nothing was playing, so the next tap
        // builds a new player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_medication_profile, menu);
        // The menu comes from menu_medication_profile, and only the edit item's visibility is
        // changed here.
        MenuItem editMenu = menu.findItem(R.id.menu_edit);
        // The edit item is hidden when the end date is before withTime(0, ...) and activeMedicineCount is 15.
        // If the menu is built before the load finishes, dashboardDosage is null and the item
        // stays visible.
        if (dashboardDosage != null && dashboardDosage.getmEndDate() < DateTimeUtils.withTime(0, 0, 0, 0, 0) && activeMedicineCount == 15) {
            editMenu.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Edit opens AddMedicationActivity with the master medicine and the user medicine fetched
        // by id. Home finishes the screen, and any other item returns false.
        switch (item.getItemId()) {
            case R.id.menu_edit:
                trackEvent(ScreenName.medicine, UserAction.tapEditMedicineIcon, String.format
                        (getString(R.string.ga_medicine_name), medicineName), "Medication Profile Screen");
                Intent intent = new Intent(this, AddMedicationActivity.class);
                // The user medicine is read fresh from the DAO rather than taken from the
                // dashboard copy.
                UserMedicine userMedicine = UserMedicineDao.findById(dashboardDosage.getmUserMedicineId());
                intent.putExtra("master_medicine", masterMedicine);
                intent.putExtra("userMedicine", userMedicine);
                startActivity(intent);
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen("Medication Profile Screen");
        // Registers again the receiver that onStop dropped; this does nothing while the download
        // task has not built it yet.
        registerRefreshReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the foreground stops and releases any audio and unregisters the receiver, so
        // refresh broadcasts are not handled while the screen is stopped.
        stopAudio();
        unregisterRefreshReceiver();
    }
}
