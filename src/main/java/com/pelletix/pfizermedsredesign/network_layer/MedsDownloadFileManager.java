/*
 * Runs as a started service: on Android O and later it first posts a low-importance foreground
 * notification, then a worker thread walks the medicine ids from the intent, fetches three remote
 * files per medicine and records their local paths. Afterwards, even with no ids, it sends the
 * local "RefreshProfileData" broadcast and stops for this start id.
 */
package com.pelletix.pfizermedsredesign.network_layer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.data_model.MasterMedicine;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.database2.MasterMedicineDao;
import com.pelletix.pfizermedsredesign.exceptions.ExceptionHandler;
import com.pelletix.pfizermedsredesign.ui.AesCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the audio, product image and thumbnail of each master medicine in "masterMedicineId"
 * into app storage, stores the local paths and sends "RefreshProfileData".
 */
public class MedsDownloadFileManager extends Service {

    private static final String CHANNEL_ID = "downloads";

    /**
     * Returning null means the service cannot be bound and works only through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // startForegroundService requires startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_display_name), NotificationManager.IMPORTANCE_LOW));
            startForeground(1, new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_display_name))
                    .setSmallIcon(R.drawable.ic_new_message).build());
        }
        // Network and disk work run on a plain thread so onStartCommand returns at once; each
        // start request gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> ids = (ArrayList<String>) intent.getSerializableExtra("masterMedicineId");
                if (ids != null) {
                    for (String id : ids) {
                        MasterMedicine medicine = MasterMedicineDao.findFirstById(id);
                        if (medicine != null) {
                            // The three downloads run one after another; a failed one only skips
                            // its own path update.
                            download(id, medicine.getAudioUrl().getAudioValue(), "audio", MasterMedicineDao.getAudioUrlUpdateQuery());
                            download(id, medicine.getProductContent().getProductImage(), "image", MasterMedicineDao.getProductImageUpdateQuery());
                            download(id, medicine.getmThumbNailURL().getProductThumbnailImage(), "thumbnail", MasterMedicineDao.getThumbnailUpdateQuery());
                        }
                    }
                }
                LocalBroadcastManager.getInstance(MedsDownloadFileManager.this).sendBroadcast(new Intent("RefreshProfileData"));
                // Stopping by start id leaves the service running if a newer start request arrived
                // meanwhile, so an earlier thread cannot end a later one's work.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the system does not restart the service to redeliver this
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * Saves url to a fixed file per medicine and kind, then stores its path (encrypted) with query.
     */
    private void download(String medicineId, String url, String kind, String query) {
        // A null or empty url leaves the stored path unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The name is fixed per medicine and kind, e.g. id "42" and kind "image" give "42_image",
        // so a new download overwrites the earlier file.
        File file = new File(getFilesDir(), medicineId + "_" + kind);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Integer division keeps only 200 to 299; e.g. 304 / 100 is 3, so that response
            // returns without touching the file or the path.
            if (connection.getResponseCode() / 100 != 2) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            // The query gets the encrypted path first and the medicine id second, and runs only
            // after the whole body is written.
            new MasterMedicineDao().executeSql(query, new String[]{
                    AesCrypto.encrypt(DatabaseHelper.getCipherKey(), DatabaseHelper.getCipherIv(), file.getAbsolutePath()), medicineId});
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
