/*
 * Drives MainActivity through Robolectric. Each test seeds stored settings, launches the activity
 * and taps its views, then checks view state, stored values, toasts, scheduled alarms, started
 * intents and log output. Helpers read the preferences through AppPreferences' pr field, get day
 * buttons by index, and find the drawable resource a view's background was built from. Each
 * launchMain call makes a new activity over the same preferences, so a second launch in one test
 * sees counters and flags left by the first.
 */
package pl.obsalix.parasol;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import pl.obsalix.parasol.provider.AppPreferences;
import pl.obsalix.rodo.RodoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private static SharedPreferences prefs() {
        // Uses the same singleton the activity reads, which stays alive until AppTest clears it
        // after the test.
        return AppPreferences.getInstance(context()).pr;
    }

    private static Button day(MainActivity activity, int index) {
        // The seven day buttons are the container's children in order, Monday first, as the "PN"
        // label check below shows.
        return (Button) activity.daysOfWeekContainer.getChildAt(index);
    }

    private static int look(View view) {
        // Robolectric records which resource a drawable was inflated from, so comparing that id
        // with R.drawable values tells a selected day from an unselected one.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static boolean logged(String text) {
        // Matches by substring across every message ShadowLog captured during the test, whatever
        // its tag.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void openingShowsStoredSettingsAndTheTipOnce() {
        // 24-hour format is forced, so stored hour 7 and minute 5 are shown as "7:05", with no
        // leading zero on the hour.
        ShadowSettings.set24HourTimeFormat(true);
        // apply() updates the in-memory preferences before it returns, so the activity launched
        // next already sees these values.
        prefs().edit().putString("nCityName", "Gdańsk").putInt("nCityId", 4)
                .putInt("nHour", 7).putInt("nMinute", 5).putBoolean("tuesday", false).apply();
        MainActivity activity = launchMain();

        assertEquals(View.GONE, activity.splash.getVisibility());
        assertEquals(View.VISIBLE, activity.content.getVisibility());
        assertEquals("Wersja. 1.3.14", activity.version.getText().toString());
        assertEquals("Gdańsk", activity.searchTextView.getText().toString());
        assertTrue(activity.tearsGroup.getChildCount() > 1);
        assertEquals(7, activity.daysOfWeekContainer.getChildCount());
        assertEquals("PN", day(activity, 0).getText().toString());
        // Only tuesday was stored as false, so button 0 is drawn selected and button 1 plain; days
        // with no stored value show as enabled.
        assertEquals(R.drawable.round_button_clicked, look(day(activity, 0)));
        assertEquals(R.drawable.round_button, look(day(activity, 1)));
        assertEquals("7:05", activity.timeTextView.getText().toString());
        assertTrue(activity.checkboxNotify.isChecked());
        assertFalse(activity.checkboxNotifyAgainEight.isChecked());
        // The summary lists the six enabled days, leaving out Tuesday, followed by the time in the
        // same format.
        assertEquals("W dni: pon,śr,czw,pt,sob,niedz, o godzinie 7:05", activity.notificationInfo.getText().toString());
        assertEquals(View.VISIBLE, activity.tipAlpha.getVisibility());
        // The counter starts from an absent key, so the first launch stores 1.
        assertEquals(1L, prefs().getLong("appUpCount", 0));

        // The relaunch reads the same preferences: the counter becomes 2 and the tip is hidden, so
        // the tip shows only on the first start.
        MainActivity second = launchMain();
        assertEquals(View.GONE, second.tipAlpha.getVisibility());
        assertEquals(2L, prefs().getLong("appUpCount", 0));
    }

    @Test
    public void restartWithNotificationsOffHidesTheOptionsAndSaysSo() {
        prefs().edit().putBoolean("notify", false).apply();
        MainActivity activity = launchMain();
        assertFalse(activity.checkboxNotify.isChecked());
        assertEquals(View.GONE, activity.relativeLayout.getVisibility());
        assertEquals("Powiadomienia są wyłączone", activity.notificationInfo.getText().toString());
    }

    @Test
    public void timePickerStoresAndShowsTheTime() {
        // In 12-hour format, a stored hour of 20 is shown as "8:05 pm".
        ShadowSettings.set24HourTimeFormat(false);
        MainActivity activity = launchMain();
        activity.timeTextView.performClick();
        idle(100);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("Anuluj", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // updateTime sets the picker directly, and the positive button then hands that time to the
        // activity's listener.
        dialog.updateTime(20, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertEquals(20, prefs().getInt("nHour", 0));
        assertEquals(5, prefs().getInt("nMinute", 0));
        // Confirming a time also stores nEnabled as true.
        assertTrue(prefs().getBoolean("nEnabled", false));
        assertEquals("8:05 pm", activity.timeTextView.getText().toString());
        assertEquals("Codziennie o godzinie 8:05 pm", activity.notificationInfo.getText().toString());
    }

    @Test
    public void checkboxesStoreSendEventsAndRollRepeatsOverMidnight() {
        ShadowSettings.set24HourTimeFormat(true);
        prefs().edit().putInt("nHour", 20).putInt("nMinute", 0).apply();
        MainActivity activity = launchMain();

        activity.checkboxNotifyAgainEight.performClick();
        // Worked example: the eight-hour follow-up after 20:00 wraps past midnight to 4:00, and
        // the twelve-hour one to 8:00.
        assertEquals("Codziennie o godzinie 20:00, 4:00", activity.notificationInfo.getText().toString());
        activity.checkboxNotifyAgainTwelve.performClick();
        assertEquals("Codziennie o godzinie 20:00, 4:00, 8:00", activity.notificationInfo.getText().toString());
        assertTrue(AppPreferences.getInstance(context()).isAfter8());
        assertTrue(AppPreferences.getInstance(context()).isAfter12());
        // The two substrings may come from different log entries; this check does not require them
        // in one message.
        assertTrue(logged("label=przypomnij_po_12h") && logged("action=wlacz"));

        // Unchecking the main box stores notifications as off, hides the options group and logs
        // the off action.
        activity.checkboxNotify.performClick();
        assertFalse(AppPreferences.getInstance(context()).isNotifyEnabled());
        assertEquals(View.GONE, activity.relativeLayout.getVisibility());
        assertEquals("Powiadomienia są wyłączone", activity.notificationInfo.getText().toString());
        assertTrue(logged("action=wylacz"));
    }

    @Test
    public void dayButtonsToggleButNeverLeaveNoDay() {
        ShadowSettings.set24HourTimeFormat(true);
        MainActivity activity = launchMain();

        day(activity, 0).performClick();
        assertFalse(AppPreferences.getInstance(context()).isDayEnabled(0));
        assertEquals(R.drawable.round_button, look(day(activity, 0)));
        // With nothing stored, the time shown is the default 8:00.
        assertEquals("W dni: wt,śr,czw,pt,sob,niedz, o godzinie 8:00", activity.notificationInfo.getText().toString());

        // Turns off buttons 1 to 5, so only button 6 is still enabled.
        for (int i = 1; i < 6; i++) {
            day(activity, i).performClick();
        }
        // A tap on the last enabled day leaves it enabled and drawn selected, while the main
        // checkbox ends up unchecked.
        day(activity, 6).performClick();
        assertTrue(AppPreferences.getInstance(context()).isDayEnabled(6));
        assertEquals(R.drawable.round_button_clicked, look(day(activity, 6)));
        assertFalse(activity.checkboxNotify.isChecked());

        // Once another day is tapped back on, the toggle works normally again.
        day(activity, 0).performClick();
        assertTrue(AppPreferences.getInstance(context()).isDayEnabled(0));
    }

    @Test
    public void saveChecksNetworkThenCityThenStoresAndSchedules() {
        MainActivity activity = launchMain();
        // Marking the last search as failed makes Save refuse with the no-network toast and keep
        // the activity open.
        activity.searchAdapter.lastRequestFailed = true;
        activity.saveButton.performClick();
        assertEquals("Brak połączenia z siecią", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.searchAdapter.lastRequestFailed = false;
        // The looper must run between two clicks so that ButterKnife re-enables clicks; otherwise
        // the second click would be dropped.
        idle(100);
        activity.saveButton.performClick();
        assertEquals("Wybierz miasto", ShadowToast.getTextOfLatestToast());

        // nEnabled must be true here for Save to schedule the alarm checked below.
        prefs().edit().putBoolean("nEnabled", true).apply();
        // Setting selectedCity directly skips the search; Save then checks network first, then the
        // city.
        activity.selectedCity = new pl.obsalix.parasol.models.City(3, "Wrocław");
        idle(100);
        activity.saveButton.performClick();
        assertEquals("Wrocław", prefs().getString("nCityName", null));
        assertEquals(3, prefs().getInt("nCityId", -1));
        assertNotNull(shadowOf(context().getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
        assertEquals("Zapisano. Przypomnimy o parasolu, gdy będzie padać", ShadowToast.getTextOfLatestToast());
        // A successful save stores the city id and name, schedules the alarm and finishes the
        // activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWithNotificationsOffOnlyCloses() {
        MainActivity activity = launchMain();
        // With notifications unchecked, Save only closes the activity with its own toast and
        // stores no city.
        activity.checkboxNotify.performClick();
        idle(100);
        activity.saveButton.performClick();
        assertEquals("Zapisano. Powiadomienia są wyłączone", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(prefs().getString("nCityName", null));
    }

    @Test
    public void backWithoutCityWarnsOnceWithCitySaves() {
        MainActivity activity = launchMain();
        // The first back press without a city only warns; the second one finishes without saving.
        activity.onBackPressed();
        assertEquals("Nie wybrano miasta. Naciśnij wstecz ponownie, aby wyjść bez zapisu", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        MainActivity withCity = launchMain();
        withCity.selectedCity = new pl.obsalix.parasol.models.City(1, "Warszawa");
        // With a city chosen, back stores the city just as Save does and then finishes.
        withCity.onBackPressed();
        assertEquals("Warszawa", prefs().getString("nCityName", null));
        assertTrue(withCity.isFinishing());
    }

    @Test
    public void linksOpenRegulationsAndPrivacySettings() {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.regulationsTextView).performClick();
        // The started intent is read off the shadow activity, which removes it, so the next call
        // returns only later starts.
        Intent regulations = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, regulations.getAction());
        assertEquals("https://terms.example/regulamin-aplikacje", regulations.getDataString());

        // Waits for the click debounce to clear before the second link is tapped.
        idle(100);
        activity.findViewById(R.id.privacyPolicyTextView).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(RodoActivity.class.getName(), privacy.getComponent().getClassName());
        // The boolean extra is what asks RodoActivity to open with its settings shown.
        assertTrue(privacy.getBooleanExtra("show_settings_key", false));
    }

    @Test
    public void rateDialogEveryTenthStartUntilRated() {
        // The launch adds one to the count, so 9 becomes 10 and the dialog appears; the same
        // happens with 19 to 20 and 29 to 30.
        prefs().edit().putLong("appUpCount", 9).apply();
        MainActivity later = launchMain();
        AlertDialog first = rateDialog(later);
        // The negative button closes the dialog and starts nothing, and isAppRated stays unset, so
        // the dialog can show again at the next tenth start.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(first.isShowing());
        assertNull(shadowOf(later).getNextStartedActivity());

        prefs().edit().putLong("appUpCount", 19).apply();
        MainActivity rate = launchMain();
        rateDialog(rate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button opens the store page for this package and stores isAppRated as true.
        assertEquals("market://details?id=pl.obsalix.parasol", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(prefs().getBoolean("isAppRated", false));

        prefs().edit().putLong("appUpCount", 29).apply();
        // Once isAppRated is stored, the thirtieth start adds no dialog fragment.
        assertNull(launchMain().getFragmentManager().findFragmentByTag("rateAppDialog"));
    }

    private static AlertDialog rateDialog(MainActivity activity) {
        // Finds the fragment under the tag rateAppDialog; if the dialog was not shown, this is
        // null and the next line throws.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag("rateAppDialog");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void formatTimeFollowsTheSystemClockFormat() {
        ShadowSettings.set24HourTimeFormat(false);
        // In 12-hour format, hour 0 reads as 12 am and hour 12 as 12 pm; in 24-hour format there
        // is no leading zero, as in "9:05".
        assertEquals("12:05 am", ParasolUtils.formatTime(0, 5, context()));
        assertEquals("12:30 pm", ParasolUtils.formatTime(12, 30, context()));
        assertEquals("1:05 pm", ParasolUtils.formatTime(13, 5, context()));
        ShadowSettings.set24HourTimeFormat(true);
        assertEquals("9:05", ParasolUtils.formatTime(9, 5, context()));
    }
}
