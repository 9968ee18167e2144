/*
 * Receives broadcasts and reacts only to the boot-completed action, which it answers by calling
 * AlarmReceiver.scheduleAlarm with the given context. Every other action is ignored.
 */
package pl.obsalix.parasol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot, so the next one is scheduled again after boot.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmReceiver.scheduleAlarm(context);
        }
    }
}
