package com.pelletix.pfizermedsredesign.alarmUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms are cleared at reboot. Re-arming the daily refresh fires it at once (its start time has
 * passed), and AlarmReceiver then schedules today's dose and refill alarms again.
 */
public class AlarmDeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ReminderScheduler.getInstance().scheduleRepeating();
        }
    }
}
