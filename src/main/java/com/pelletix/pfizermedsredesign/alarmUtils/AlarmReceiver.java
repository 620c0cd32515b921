/*
 * Turns alarm broadcasts into work. An intent flagged isRepetative starts a background thread that
 * prunes expired dosages and reschedules today's dosage and refill alarms through
 * ReminderScheduler. Any other intent, when the show-notifications preference is on, has its
 * medicine name looked up off the main thread and then gets a reminder notification. Below Android
 * O a NotificationCompat builder is posted directly; from O on, a channel is created first and a
 * platform builder is used. The NotificationManager is fetched once and cached in a field.
 */
package com.pelletix.pfizermedsredesign.alarmUtils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.pelletix.au.PfizerMeds.R;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.database.DatabaseManager;
import com.pelletix.pfizermedsredesign.database2.UserMedicineDao;
import com.pelletix.pfizermedsredesign.data_model.UserMedicine;
import com.pelletix.pfizermedsredesign.ui.PreferenceStore;

public class AlarmReceiver  extends BroadcastReceiver {

    /**
     * Channel id shared by both builders and by the channel made in createChannel; they must match
     * for O and above to show notifications under that channel.
     */
    private final String channelId = "default";
    private NotificationManager notificationManager;
    /**
     * Returns null below Android O, where a Notification.Builder with a channel id is not
     * available; showReminder reaches this only on O and above but still checks for null.
     */
    private Notification.Builder buildNotification(Context context, String body, PendingIntent pendingIntent) {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, channelId)
                    .setContentTitle(context.getString(R.string.app_display_name))
                    .setContentText(body)
                    .setSmallIcon(R.drawable.ic_new_message)
                    .setAutoCancel(true)
                    .setStyle(new Notification.BigTextStyle().bigText(body))
                    .setContentIntent(pendingIntent);
        }
        return builder;
    }

    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private void postNotification(int id, Notification.Builder notificationBuilder, Context context) {
        getNotificationManager(context).notify(id, notificationBuilder.build());
    }

    private void showReminder(Context context, Intent intent, String medicineName) {
        String message;
        // 1111 is used when the alarm intent carries no id, so all such notifications replace each
        // other.
        int notificationId = intent.getIntExtra("notificationId", 1111);
        boolean isRefill = intent.getBooleanExtra("isRefill",false);
        if (isRefill) {
            message = context.getString(R.string.refill_notification_message, medicineName);
        } else {
            message = context.getString(R.string.notification_message, medicineName);
        }
        Intent clickIntent = new Intent(context, NotificationClickReceiver.class);
        clickIntent.setAction("reminderNotification");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one tap
        // PendingIntent, updated in place rather than one per notification.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_new_message)
                    .setContentText(message)
                    .setContentTitle(context.getString(R.string.app_display_name))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setAutoCancel(true);
            getNotificationManager(context).notify(notificationId, notificationBuilder.build());
            return;
        }
        // The channel must exist before posting on O and above; re-creating it with the same id
        // keeps the existing channel, so it is called on every reminder.
        createChannel(context);
        Notification.Builder nb = buildNotification(context, message, pendingIntent);
        if (nb != null) {
            postNotification(notificationId, nb, context);
        }

    }

    private void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_display_name), importance);

            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager(context).createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Read before branching, but it gates only the reminder branch, so the daily refresh runs
        // even with notifications off.
        boolean showNotifications = (Boolean) PreferenceStore.getPreference("show_notifications_pref_key", true);
        if (intent != null && intent.getBooleanExtra("isRepetative", false)) {
            // daily refresh of all scheduled reminders
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The receiver can run in a fresh process, so the database is set up here from
                    // the receiver's context before any DAO call.
                    if(DatabaseManager.isUninitialized()){
                        DatabaseManager.init(new DatabaseHelper(context));
                    }
                    // Expired dosages are deactivated first, so the refresh that follows schedules
                    // only the remaining untaken dosages and then today's refills.
                    ReminderScheduler.getInstance().clearDosageSchedule();
                    ReminderScheduler.getInstance().refreshDosages();
                    ReminderScheduler.getInstance().refreshRefills();
                }
            }).start();


        } else if (intent != null && showNotifications) {
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... nothing) {
                    // A missing id yields 0; if no medicine is found the name stays empty and the
                    // text is formatted with an empty name.
                    int userMedicineId = intent.getIntExtra("userMedicineId", 0);
                    UserMedicine userMedicine = UserMedicineDao.findById(userMedicineId);
                    String medicineName = "";
                    if(userMedicine!=null){
                        medicineName = userMedicine.getMedicineName();
                    }
                    return medicineName;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // Runs on the main thread once the lookup finishes.
                    showReminder(context,intent, s);
                }
            }.execute();

        }

    }
}
