/*
 * Checks the reminder alarm from end to end. Saving on MainActivity stores the settings and
 * schedules an AlarmManager alarm. fire() then takes that alarm's saved intent, passes it to
 * AlarmReceiver, and runs AlarmService's work on its own thread against the shared weather server.
 * Results are read from the shadow NotificationManager and the next scheduled alarm. Some tests
 * call AlarmReceiver.resetAlarm or scheduleAlarm directly to see which time gets picked.
 */
package pl.obsalix.parasol;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import pl.obsalix.parasol.models.City;
import pl.obsalix.parasol.provider.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest {

    private SharedPreferences prefs;

    @Before
    public void startWeatherService() throws Exception {
        // Makes sure the server is listening before any test triggers a weather call.
        weatherServer();
        // This takes the same singleton the activity will read, fresh for each test because
        // AppTest clears it afterwards.
        prefs = AppPreferences.getInstance(context()).pr;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(context().getSystemService(AlarmManager.class));
    }

    private static Calendar nextAlarm() {
        Calendar time = Calendar.getInstance();
        // peek leaves the alarm in place, unlike getNextScheduledAlarm; only milliseconds are
        // zeroed, so seconds still count in comparisons.
        time.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    private static List<Notification> notifications() {
        return shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Saves city and settings on MainActivity as a user would. */
    private void save(City city) {
        // nEnabled is stored first, because Save schedules the alarm only when it is set.
        prefs.edit().putBoolean("nEnabled", true).apply();
        MainActivity activity = launchMain();
        activity.selectedCity = city;
        activity.saveButton.performClick();
    }

    /** Takes the alarm off AlarmManager, delivers its broadcast to AlarmReceiver and runs the work it enqueues, off the main thread. */
    private static void fire() throws InterruptedException {
        // getNextScheduledAlarm removes the alarm from the shadow, so after firing, the next peek
        // sees only alarms set while the alarm was handled.
        Intent alarm = shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent();
        new AlarmReceiver().onReceive(context(), alarm);
        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        // The work runs on a separate thread because it makes a blocking network call; join waits
        // for it, then idle(0) runs anything it posted to the main looper.
        Thread worker = new Thread(() -> service.onHandleWork(alarm));
        worker.start();
        worker.join();
        idle(0);
    }

    @Test
    public void saveSetsAlarmOnTheNextEnabledDay() {
        Calendar now = Calendar.getInstance();
        int enabled = (now.get(Calendar.DAY_OF_WEEK) + 1) % 7;  // the day after tomorrow, Monday = 0
        for (int day = 0; day < 7; day++) {
            // AppPreferences.DAYS holds the per-day keys in Monday-first order; exactly one of
            // them is stored as true.
            prefs.edit().putBoolean(AppPreferences.DAYS[day], day == enabled).apply();
        }
        // A time still ahead today: a disabled today must not give the alarm.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        prefs.edit().putInt("nHour", soon.get(Calendar.HOUR_OF_DAY)).putInt("nMinute", soon.get(Calendar.MINUTE)).apply();
        save(new City(1, "Warszawa"));

        Calendar alarm = nextAlarm();
        // Maps the Monday-first index back to Calendar numbering: 0 to 5 become MONDAY (2) to
        // SATURDAY (7), and 6 becomes SUNDAY (1).
        assertEquals(enabled == 6 ? Calendar.SUNDAY : enabled + 2, alarm.get(Calendar.DAY_OF_WEEK));
        assertEquals(soon.get(Calendar.HOUR_OF_DAY), alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(soon.get(Calendar.MINUTE), alarm.get(Calendar.MINUTE));
        assertTrue(alarm.after(now));
        // The alarm must fall within the coming week.
        assertTrue(alarm.getTimeInMillis() - now.getTimeInMillis() < 7L * 24 * 3600 * 1000);
    }

    @Test
    public void saveWithTheShownTimeSetsTheAlarm() {
        MainActivity activity = launchMain();
        activity.selectedCity = new City(5, "Gdynia");
        activity.saveButton.performClick();
        // With no time stored, the alarm goes off at the default hour of 8.
        assertEquals(8, nextAlarm().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void alarmFiredAtItsOwnMinuteIsNotSetForTheSameMoment() {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // A clock that reads hh:mm:00.100 now, as when the alarm fires at its minute.
        TimeZone.setDefault(new SimpleTimeZone((int) (100 - now % 60000), "alarm minute"));
        try {
            Calendar fired = Calendar.getInstance();
            // Stores the current minute as the alarm time, so the candidate for today is the very
            // moment of firing.
            prefs.edit().putInt("nHour", fired.get(Calendar.HOUR_OF_DAY)).putInt("nMinute", fired.get(Calendar.MINUTE)).apply();
            AlarmReceiver.resetAlarm(context());
            // The alarm must land more than a minute later, not at the moment that just fired.
            assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime > now + 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fireWithRainNotifiesAndSetsNextAlarm() throws Exception {
        // For city 1 the weather server answers with rain, which this test expects.
        save(new City(1, "Warszawa"));
        fire();

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // The notification uses the channel created when the Application starts.
        assertEquals("wez_parasol_channel_01", notification.getChannelId());
        assertEquals("Weź parasol! W mieście Warszawa będzie dziś padać.",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(new ComponentName(context(), MainActivity.class),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        // A new alarm exists, because fire() removed the one it delivered.
        assertNotNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void fireWithoutRainOrWithFailedCallOnlySetsNextAlarm() throws Exception {
        save(new City(2, "Kraków"));
        fire();
        assertTrue(notifications().isEmpty());
        // Remembers the follow-up time, to compare it after the failed call.
        long next = alarms().peekNextScheduledAlarm().triggerAtTime;

        String url = System.getProperty("parasol.api.url");
        // The service is pointed at a loopback port where the call cannot succeed.
        pointWeatherServiceAt("http://127.0.0.1:1/");
        try {
            // Makes sure an alarm is there for fire() to take.
            AlarmReceiver.scheduleAlarm(context());
            fire();
        } finally {
            pointWeatherServiceAt(url);
        }
        assertTrue(notifications().isEmpty());
        // Compared in whole seconds, because rescheduling recomputes the time and may differ in
        // milliseconds; a failed call leads to the same next time.
        assertEquals(next / 1000, alarms().peekNextScheduledAlarm().triggerAtTime / 1000);
    }

    @Test
    public void followUpsComeAfterEightThenTwelveHours() {
        prefs.edit().putInt("nHour", 20).putInt("nMinute", 0).putBoolean("after8", true).putBoolean("after12", true).apply();
        // Each resetAlarm moves one step along the cycle: 20:00 plus eight hours gives 4:00, plus
        // twelve gives 8:00, then back to 20:00 and on to 4:00 again.
        AlarmReceiver.resetAlarm(context());
        Calendar eight = nextAlarm();
        assertEquals(4, eight.get(Calendar.HOUR_OF_DAY));
        AlarmReceiver.resetAlarm(context());
        Calendar twelve = nextAlarm();
        assertEquals(8, twelve.get(Calendar.HOUR_OF_DAY));
        // The two follow-ups lie exactly four hours apart.
        assertEquals(4 * 3600 * 1000L, twelve.getTimeInMillis() - eight.getTimeInMillis());
        AlarmReceiver.resetAlarm(context());
        assertEquals(20, nextAlarm().get(Calendar.HOUR_OF_DAY));
        AlarmReceiver.resetAlarm(context());
        assertEquals(4, nextAlarm().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void bootSchedulesTheAlarmAgain() {
        prefs.edit().putBoolean("nEnabled", true).apply();
        // Boot delivery schedules the alarm again and leaves BootReceiver's component enabled.
        new BootReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(8, nextAlarm().get(Calendar.HOUR_OF_DAY));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context(), BootReceiver.class)));
    }
}
