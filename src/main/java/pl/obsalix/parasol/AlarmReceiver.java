/*
 * Schedules and re-arms a notification alarm from settings in AppPreferences: hour, minute,
 * enabled weekdays and two optional follow-ups at eight and twelve hours. scheduleAlarm and
 * resetAlarm both register an RTC_WAKEUP alarm through the one PendingIntent from
 * createAlarmIntent, so each new alarm replaces the previous one. resetAlarm first tries the
 * pending follow-ups, using the wasSetAfter8 and wasSetAfter12 preference flags to fire each one
 * once, and then falls back to getNextAlarmTime. getNextAlarmTime clears both flags, which starts
 * a new cycle. When the alarm fires, onReceive hands the intent to AlarmService.
 */
package pl.obsalix.parasol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import pl.obsalix.parasol.provider.AppPreferences;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Passes the received intent unchanged to AlarmService.enqueueWork and does no other work
     * itself.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmService.enqueueWork(context, AlarmService.class, intent);
    }

    /**
     * Does nothing unless the nEnabled preference is true. It cancels any existing alarm and then
     * sets the next weekly time, which also clears both follow-up flags.
     */
    public static void scheduleAlarm(Context context) {
        SharedPreferences prefs = AppPreferences.getInstance(context).pr;
        if (prefs.getBoolean("nEnabled", false)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = createAlarmIntent(context);
            alarmManager.cancel(pendingIntent);
            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();
            // BootReceiver is disabled while the alarm is replaced and enabled again afterwards.
            // DONT_KILL_APP keeps the app process running across each component state change.
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            Long alarmTime = getNextAlarmTime(context);
            // From KitKat onward, set may be deferred or batched by the system, so setExact is
            // used there to fire at the computed time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            final Calendar newAlarmTime =  Calendar.getInstance();
            newAlarmTime.setTimeInMillis(alarmTime);
            Log.d("AlarmReceiver", "Alarm set " + newAlarmTime.getTime());
        }
    }

    public static void resetAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context);
        AppPreferences prefs = AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, prefs.getHour());
        calendar.set(Calendar.MINUTE, prefs.getMinute());
        calendar.set(Calendar.SECOND, 0);

        Long alarmTime = null;

        // Example with hour 9, minute 30 and both follow-ups on. The first call gives 17:30 and
        // sets wasSetAfter8. The next call skips to the twelve-hour branch, gives 21:30 and sets
        // wasSetAfter12. The third call falls through to getNextAlarmTime.
        if (prefs.isAfter8()) {
            Log.d("AlarmReceiver", "getAlarmNextTime shouldNotifyAfterEight = true");
            if (!prefs.pr.getBoolean("wasSetAfter8", false)) {
                Log.d("AlarmReceiver", "getAlarmNextTime wasSetAfterEight = false");
                calendar.set(Calendar.HOUR_OF_DAY, prefs.getHour() + 8);
                prefs.setWasSetAfter8(true);
                alarmTime = calendar.getTimeInMillis();
            }
        }
        if (alarmTime == null) {
            if (prefs.isAfter12()) {
                Log.d("AlarmReceiver", "getAlarmNextTime shouldNotifyAfterTwelve = true");
                if (!prefs.pr.getBoolean("wasSetAfter12", false)) {
                    Log.d("AlarmReceiver", "getAlarmNextTime wasSetAfterTwelve = false");
                    // Calendar is lenient by default, so an hour past 23 rolls into the next day:
                    // hour 15 + 12 = 27 gives 03:00 tomorrow.
                    calendar.set(Calendar.HOUR_OF_DAY, prefs.getHour() + 12);
                    prefs.setWasSetAfter12(true);
                    alarmTime = calendar.getTimeInMillis();
                } else alarmTime = getNextAlarmTime(context);
            } else {
                alarmTime = getNextAlarmTime(context);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
        Calendar newAlarmTime = Calendar.getInstance();
        newAlarmTime.setTimeInMillis(alarmTime);
        Log.d("AlarmReceiver", "Alarm reset " + newAlarmTime.getTime());
    }

    /**
     * Returns the earliest upcoming weekly time at the configured hour and minute on an enabled
     * day. Both follow-up flags are cleared so a new cycle can start.
     */
    private static Long getNextAlarmTime(Context context) {
        Calendar now = Calendar.getInstance();
        List<Long> millisList = new ArrayList<>();
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setWasSetAfter8(false);
        prefs.setWasSetAfter12(false);

        // days are indexed from Monday (0) to Sunday (6)
        for (int day = 0; day < 7; day++) {
            Calendar candidate = Calendar.getInstance();
            candidate.set(Calendar.HOUR_OF_DAY, prefs.getHour());
            candidate.set(Calendar.MINUTE, prefs.getMinute());
            candidate.set(Calendar.SECOND, 0);
            candidate.set(Calendar.MILLISECOND, 0);
            // Only enabled days give a candidate.
            if (prefs.isDayEnabled(day)) {
                    // Calendar numbers Sunday as 1 and Monday to Saturday as 2 to 7, so indexes 0
                    // to 5 map to day + 2 and Sunday needs its own case.
                    if (day == 6) {
                        candidate.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    } else {
                        candidate.set(Calendar.DAY_OF_WEEK, day + 2);
                    }
                // A time already passed this week moves seven days ahead, e.g. a 09:00 Wednesday
                // candidate checked at 10:00 on Wednesday becomes next Wednesday. Adding to
                // DAY_OF_MONTH rolls over month ends leniently, and a candidate equal to now is
                // kept.
                if (candidate.before(now)) {
                    candidate.set(Calendar.DAY_OF_MONTH, candidate.get(Calendar.DAY_OF_MONTH) + 7);
                }
                millisList.add(candidate.getTimeInMillis());
            }
        }
        // The nearest enabled day wins. MainActivity never lets the last enabled day be turned
        // off, so the list is never empty.
        return Collections.min(millisList);
    }

    /**
     * The same target component and request code give back the matching PendingIntent on every
     * call. That is what lets cancel and each new set replace the earlier alarm, and
     * FLAG_UPDATE_CURRENT updates it in place.
     */
    private static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 7272765, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
