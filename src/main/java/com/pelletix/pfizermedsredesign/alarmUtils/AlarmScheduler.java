/*
 * Wraps AlarmManager for reminder alarms that all target AlarmReceiver: a daily inexact repeating
 * alarm that triggers the schedule refresh, one-shot alarms per reminder keyed by notification id,
 * and cancellation by that same id. Matching relies on the request code and target component,
 * since PendingIntent identity ignores extras.
 */
package com.pelletix.pfizermedsredesign.alarmUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelletix.pfizermedsredesign.ui.DateTimeUtils;

public class AlarmScheduler {
    private final Context context;

    public AlarmScheduler(Context context){
        this.context = context;
    }

    public void scheduleRepeating() {
        AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("isRepetative",true);

        PendingIntent pAlarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(alarmmanager != null) {
            // Cancelling first drops any earlier daily alarm with the same PendingIntent, so
            // repeated calls leave one daily refresh.
            alarmmanager.cancel(pAlarmIntent);
            alarmmanager.setInexactRepeating(AlarmManager.RTC_WAKEUP, DateTimeUtils.withTime(System.currentTimeMillis(),0,1,0, 0), AlarmManager.INTERVAL_DAY, pAlarmIntent);
        }

    }


    public void cancelNotification(int notificationId) {
        AlarmManager alarmmanager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("notificationId", notificationId);
        // Only the request code and component need to match the scheduled alarm; the extra plays
        // no part in PendingIntent matching.
        PendingIntent pAlarmIntent = PendingIntent.getBroadcast(context, notificationId, intent, 0);
        if (alarmmanager != null)
            alarmmanager.cancel(pAlarmIntent);
    }

    public void scheduleNotification(long dosageTime, String messageText, int notificationId, boolean isRefillRem, int userMedicineId) {

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("Notification_msg", messageText);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("isRefill", isRefillRem);
        intent.putExtra("userMedicineId", userMedicineId);

        // FLAG_CANCEL_CURRENT replaces any pending alarm with the same request code, so
        // rescheduling an id overwrites its earlier time and extras instead of keeping both.
        PendingIntent pAlarmIntent = PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.set(AlarmManager.RTC_WAKEUP, dosageTime, pAlarmIntent);
    }
}
