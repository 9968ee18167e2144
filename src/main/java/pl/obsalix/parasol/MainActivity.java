/*
 * Runs the single settings screen for rain notifications. The user picks a city, either from the
 * search dropdown or from a device location fix turned into a city by a weather request, then
 * picks a time, the weekdays and extra reminders 8 and 12 hours later. Most choices are written to
 * AppPreferences at once, but the city is only stored on save, which then schedules the alarm. A
 * splash shows first, and after a delayed consent check showContent reveals the form. The
 * selectedCity and locating fields are shared between the text watcher, the location callbacks and
 * the save and back handlers.
 */
package pl.obsalix.parasol;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.gemius.sdk.audience.BaseEvent;

import java.util.Calendar;

import pl.obsalix.iwamobilesdk.IwaSdk;
import pl.obsalix.iwamobilesdk.Logger;
import pl.obsalix.parasol.adapters.SearchAdapter;
import pl.obsalix.parasol.analytics.TrafficAnalytics;
import pl.obsalix.parasol.dialogs.RateDialogFragment;
import pl.obsalix.parasol.listeners.FocusClickListener;
import pl.obsalix.parasol.models.City;
import pl.obsalix.parasol.models.weather.WeatherResponse;
import pl.obsalix.parasol.provider.AppPreferences;
import pl.obsalix.parasol.provider.api.ApiClient;
import pl.obsalix.rodo.ConsentManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity
        implements LocationListener, TextWatcher, View.OnClickListener, RadialTimePickerDialogFragment.OnTimeSetListener {

    private final AlarmReceiver alarmReceiver = new AlarmReceiver();
    /**
     * The city the next save will store; any edit to the search text sets it back to null, so only
     * a dropdown pick or a location result leaves it set.
     */
    City selectedCity;
    LocationManager locationManager;
    SearchAdapter searchAdapter;
    @BindView(R.id.version) TextView version;
    @BindView(R.id.location) ImageView location;
    @BindView(R.id.dotsProgress) TextView dotsProgress;
    @BindView(R.id.searchTextView) AutoCompleteTextView searchTextView;
    @BindView(R.id.clearSearch) View clearSearch;
    @BindView(R.id.notification_info) TextView notificationInfo;
    @BindView(R.id.timeText) TextView timeTextView;
    @BindView(R.id.checkbox_notify) CheckBox checkboxNotify;
    @BindView(R.id.checkbox_notify_again_eight) CheckBox checkboxNotifyAgainEight;
    @BindView(R.id.checkbox_notify_again_twelve) CheckBox checkboxNotifyAgainTwelve;
    @BindView(R.id.save) View saveButton;
    @BindView(R.id.splash) View splash;
    @BindView(R.id.clockLayout) View clockLayout;
    @BindView(R.id.content) View content;
    @BindView(R.id.inner_options_layout) RelativeLayout relativeLayout;
    @BindView(R.id.day_of_week_container) LinearLayout daysOfWeekContainer;
    @BindView(R.id.tearsGroup) LinearLayout tearsGroup;
    @BindView(R.id.tipAlpha) View tipAlpha;
    @BindDimen(R.dimen.cityLayoutInnerPadding)
    int cityLayoutInnerPadding;
    @BindDimen(R.dimen.backgroundGradientRadius)
    int backgroundGradientRadius;
    @BindDimen(R.dimen.saveGradientRadius)
    int saveGradientRadius;
    private boolean backPressed = false;
    /**
     * True while location updates are requested and the progress dots replace the search field; it
     * is cleared by resetLocationState and by turning location off.
     */
    private boolean locating = false;
    /**
     * stateSaved is set in onSaveInstanceState and keeps the rate dialog from being shown until a
     * result brings the screen back.
     */
    private boolean stateSaved = false;
    private AppPreferences preferences;
    /**
     * Runs the delayed consent check; onDestroy drops its pending callback.
     */
    private Handler splashHandler;

    /**
     * Builds the screen after ButterKnife binds the views: fills the decorative row and the day
     * buttons, restores the stored city, time and checkboxes, counts the start and posts the
     * consent check. The location manager is fetched last, so listeners that use it can only run
     * after onCreate returns.
     */
    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        // The activity's hashCode is used as its id in the IwaSdk tracker, the same value onResume
        // and onPause pass.
        IwaSdk iwaSdk = IwaSdk.INSTANCE;
        Logger.log("create: %s", this.hashCode());
        iwaSdk.lifecycleTracker.currentActivityId = this.hashCode();
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // fill the screen width with tear views
        tearsGroup.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout;
        // Each pass adds one inflated tear row and moves i by its measured width, so rows are
        // added until the screen width is covered; with a 1080 px screen and 400 px rows, i takes
        // 0, 400 and 800, giving three rows.
        for (int i = 0; Resources.getSystem().getDisplayMetrics().widthPixels > i; i += linearLayout.getMeasuredWidth()) {
            linearLayout = (LinearLayout) inflater.inflate(R.layout.tears, tearsGroup, false);
            tearsGroup.addView(linearLayout);
            // Measuring with UNSPECIFIED gives the row's natural width before layout, which the
            // loop step needs.
            linearLayout.measure(measureSpec, measureSpec);
        }

        preferences = AppPreferences.getInstance(this);
        version.setText(ParasolUtils.getVersion());

        if (preferences.getCity() != null) {
            selectedCity = preferences.getCity();
            // setText fires the text watcher, which clears selectedCity, so the stored city is not
            // yet selected for saving until it is picked again or located.
            searchTextView.setText(selectedCity.cityName);
        }

        searchAdapter = new SearchAdapter(this);
        searchTextView.setAdapter(searchAdapter);
        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                        searchTextView.getWindowToken(), 0);
                // Assigns the chosen City and turns the stored location mode off, since a manual
                // pick replaces the located city; pending location updates are also cancelled.
                selectedCity = (City) searchAdapter.getItem(position);
                AppPreferences.getInstance(MainActivity.this).setLocationEnabled(false);
                location.setImageResource(R.drawable.ic_my_location_gray_24dp);
                locationManager.removeUpdates(MainActivity.this);
            }
        });
        searchTextView.addTextChangedListener(this);
        searchTextView.setDropDownVerticalOffset(cityLayoutInnerPadding);
        searchTextView.setDropDownWidth(Resources.getSystem().getDisplayMetrics().widthPixels);
        searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
                } else {
                    // Focusing the search field switches the stored location mode off and greys
                    // the icon, but it does not cancel updates already requested.
                    AppPreferences.getInstance(MainActivity.this).setLocationEnabled(false);
                    location.setImageResource(R.drawable.ic_my_location_gray_24dp);
                }
                // The clear button shows only while the field has focus and holds text.
                clearSearch.setVisibility((!hasFocus || searchTextView.getText().length() <= 0) ? View.GONE : View.VISIBLE);
            }
        });

        int hour = preferences.getHour();
        int minute = preferences.getMinute();
        timeTextView.setText(ParasolUtils.formatTime(hour, minute, this));
        checkboxNotify.setText(getString(R.string.notifyAboutRain));
        checkboxNotify.setChecked(preferences.isNotifyEnabled());
        checkboxNotifyAgainEight.setText(getString(R.string.notifyAgainEight));
        checkboxNotifyAgainEight.setChecked(preferences.isAfter8());
        checkboxNotifyAgainTwelve.setText(getString(R.string.notifyAgainTwelve));
        checkboxNotifyAgainTwelve.setChecked(preferences.isAfter12());

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean isXhdpi = getResources().getBoolean(R.bool.isXHDPI);
        // Gap in pixels around each day button: 15 on tablets, 5 on xhdpi screens, 10 otherwise.
        int margin = isTablet ? 15 : isXhdpi ? 5 : 10;
        // Seven buttons with a margin on each side make 14 margins; for a 1080 px screen, 20 px
        // inner padding and a margin of 10, this is (1080 - 40 - 140) / 7 = 128 px after integer
        // division.
        int dayButtonWidth = ((int) (screenWidth - getResources().getDimension(R.dimen.timeLayoutInnerPadding) * 2.0F) - margin * 14) / 7;

        for (int i = 0; i < 7; i++) {
            Button roundButton = new Button(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dayButtonWidth, dayButtonWidth);
            layoutParams.setMargins(margin, margin, margin, margin);
            roundButton.setLayoutParams(layoutParams);
            roundButton.setPadding(5, 5, 5, 5);
            roundButton.setGravity(Gravity.CENTER);
            String[] daysOfWeek = getResources().getStringArray(R.array.daysOfWeek);
            // The label size is half the button width in pixels, so 64 px for a 128 px button.
            roundButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (dayButtonWidth / 2));
            roundButton.setText(daysOfWeek[i].toUpperCase());
            roundButton.setTextColor(Color.WHITE);
            // The tag is the weekday index 0 to 6 that onClick reads back to look up and toggle
            // the day.
            roundButton.setTag(i);
            if (preferences.isDayEnabled(i)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    roundButton.setBackground(getResources().getDrawable(R.drawable.round_button_clicked));
                } else {
                    roundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_clicked));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    roundButton.setBackground(getResources().getDrawable(R.drawable.round_button));
                } else {
                    roundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
                }
            }
            // Each button needs a distinct id, since they are created in code and have none from
            // the layout.
            roundButton.setId(ParasolUtils.nextRequestId());
            roundButton.setOnClickListener(this);
            daysOfWeekContainer.addView(roundButton);
        }

        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.background_radial_gradient);
        // The radius is given in pixels from the dimension resource, so the gradient scales with
        // the screen density.
        gradientDrawable.setGradientRadius(backgroundGradientRadius);
        splash.setBackgroundDrawable(gradientDrawable);

        GradientDrawable gradientDrawableClock = (GradientDrawable) getResources().getDrawable(R.drawable.background_radial_gradient);
        gradientDrawableClock.setGradientRadius(backgroundGradientRadius);
        clockLayout.setBackgroundDrawable(gradientDrawableClock);

        GradientDrawable gradientDrawableSaveButton =
                (GradientDrawable) getResources().getDrawable(R.drawable.save_button_background);
        gradientDrawableSaveButton.setGradientRadius(saveGradientRadius);
        saveButton.setBackgroundDrawable(gradientDrawableSaveButton);

        // The consent check runs 3000 ms after start, while the splash is still showing. When
        // showIfRequired returns true, showContent is not called here, and the only other shown
        // caller is onActivityResult. Closing the screen before then cancels the check.
        splashHandler = new Handler(getMainLooper());
        splashHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                boolean canRequestAdsConsent =
                        ConsentManager.showIfRequired(MainActivity.this, R.color.regulationsTextColor);

                if (!canRequestAdsConsent) {
                    showContent();
                }
            }
        }, 3000);

        // A Firebase app-open event and a Gemius page view are sent on every creation.
        TrafficAnalytics trafficAnalytics = TrafficAnalytics.getInstance(this);
        trafficAnalytics.sendFirebaseEvent(TrafficAnalytics.appOpenEvent);
        trafficAnalytics.sendGemiusEvent(this,
                "YOUR_GEMIUS_IDENTIFIER",
                BaseEvent.EventType.FULL_PAGEVIEW);

        // The start counter is raised before showContent reads it, so the rate dialog check sees
        // this start included.
        preferences.pr.edit()
                .putLong("appUpCount", preferences.pr.getLong("appUpCount", 0L) + 1L).apply();

        location.setOnFocusChangeListener(new FocusClickListener());

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    /**
     * Swaps the splash for the form and runs the first-display steps: restarting location if it
     * was left on, the one-time tip and the rate prompt.
     */
    public final void showContent() {
        splash.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        if (preferences.isLocationEnabled()) {
            onLocationClick();
        }

        // show the location tip only once
        if (!preferences.pr.getBoolean("isTipShowed", false)) {
            ParasolUtils.createFirstRunTooltip(this, location, tipAlpha).show();
            preferences.pr.edit().putBoolean("isTipShowed", true).apply();
        }

        // show rate app dialog every tenth start until the app is rated
        boolean showRateDialog = !preferences.pr.getBoolean("isAppRated", false)
                && preferences.pr.getLong("appUpCount", 0L) % 10L == 0L;
        if (showRateDialog && !isFinishing()) {
            // Showing a fragment after onSaveInstanceState would fail, so the dialog is skipped
            // while stateSaved is set.
            if (!stateSaved) {
                new RateDialogFragment()
                        .show(getFragmentManager(), "rateAppDialog");
            }
        }
    }

    /**
     * Request code 1 is the only handled code; a grant restarts the location lookup the permission
     * prompt interrupted, and a denial leaves the screen as is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLocationClick();
                }
                return;
        }
    }

    /**
     * Takes the first location fix, asks the weather service which city it belongs to, and stops
     * updates right after enqueueing, so later fixes are ignored.
     */
    @Override
    public void onLocationChanged(Location location) {
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();

        System.out.println("LOCATION: " + location);

        ApiClient.getInstance().fetchWeather(latitude, longitude)
                .enqueue(new Callback<WeatherResponse>() {

                    @Override
                    public final void onResponse(Call<WeatherResponse> call, Response<WeatherResponse> response) {
                        WeatherResponse weatherResponse = response.body();
                        if (response.isSuccessful() && weatherResponse != null &&
                                weatherResponse.errorCode == 1) {
                            selectedCity = weatherResponse.getCity();
                            // The adapter and watcher are detached around setText so the new text
                            // neither opens the suggestions dropdown nor clears the selectedCity
                            // set just above; they are put back right after.
                            searchTextView.setAdapter(null);
                            searchTextView.removeTextChangedListener(MainActivity.this);
                            searchTextView.setText(selectedCity.cityName);
                            searchTextView.setAdapter(searchAdapter);
                            searchTextView.addTextChangedListener(MainActivity.this);
                            Toast.makeText(MainActivity.this, R.string.localizationFinish,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String errorText = String.format(getString(R.string.errorCity),
                                    response.code(), weatherResponse != null ? weatherResponse.errorCode : "null",
                                    weatherResponse != null ? weatherResponse.errorMessage : "null");
                            Toast.makeText(MainActivity.this, errorText,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public final void onFailure(Call<WeatherResponse> call, Throwable th) {
                        Toast.makeText(MainActivity.this, R.string.iOErrorCity,
                                Toast.LENGTH_SHORT).show();
                        th.printStackTrace();
                    }
                });

        locationManager.removeUpdates(this);
        // The form is restored at once, while the weather request may still be in flight.
        resetLocationState();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // A provider switched on or off in settings rechecks availability and sets locating and
        // the icon to match.
        locating = ParasolUtils.isLocationProviderEnabled(locationManager);
        location.setImageResource(locating ? R.drawable.ic_my_location_blue_24dp : R.drawable.ic_my_location_gray_24dp);
    }

    @Override
    public void onProviderDisabled(String provider) {
        locating = ParasolUtils.isLocationProviderEnabled(locationManager);
        location.setImageResource(locating ? R.drawable.ic_my_location_blue_24dp : R.drawable.ic_my_location_gray_24dp);
    }

    /**
     * All three watcher callbacks clear selectedCity, so any typed change drops the selection and
     * save then reports that no city was picked.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        selectedCity = null;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        selectedCity = null;
        clearSearch.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        selectedCity = null;
    }

    /**
     * Without a selected city, the first back press only warns and the second closes without
     * saving; with one, back saves like the save button. backPressed is never cleared, so any
     * later press without a city closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (selectedCity == null) {
            if (backPressed) {
                finish();
            } else {
                backPressed = true;
                Toast.makeText(this, R.string.noSaveBackClick, Toast.LENGTH_LONG).show();
            }
        } else {
            onSaveClick();
        }
    }

    /**
     * Hides the progress dots and shows the search field again; it leaves the stored location mode
     * and icon alone.
     */
    private void resetLocationState() {
        locating = false;
        dotsProgress.setVisibility(View.INVISIBLE);
        searchTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The back key is handled on release and consumed, so the default back handling does not also
     * run onBackPressed for the same press.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Builds the summary line from the selected days and the first time plus any extra reminders,
     * or shows the off text.
     */
    private void updateNotificationInfo() {
        if (preferences.isNotifyEnabled()) {
            String specificDays = getSelectedDaysText() + " " + getResources().getString(R.string.notificationInfoSpecificDaysPartTwo) + " ";
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, preferences.getHour());
            calendar.set(Calendar.MINUTE, preferences.getMinute());
            StringBuilder hourString = new StringBuilder();
            hourString.append(timeTextView.getText());

            if (preferences.isAfter8()) {
                // The calendar is lenient, so an hour past 23 rolls into the next day; a time of
                // 20:30 gives 04:30 here.
                calendar.set(Calendar.HOUR_OF_DAY, preferences.getHour() + 8);
                hourString.append(", ");
                hourString.append(ParasolUtils.formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), this));
            }
            if (preferences.isAfter12()) {
                // The hour is reset to the base before adding 12, because the 8-hour branch may
                // have changed it; 20:30 gives 08:30.
                calendar.set(Calendar.HOUR_OF_DAY, preferences.getHour());
                calendar.set(Calendar.HOUR_OF_DAY, preferences.getHour() + 12);
                hourString.append(", ");
                hourString.append(ParasolUtils.formatTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), this));
            }
            specificDays = specificDays + hourString.toString();
            notificationInfo.setText(specificDays);
        } else {
            notificationInfo.setText(getResources().getString(R.string.notificationInfoTurnedOff));
        }
    }

    /**
     * Lists the enabled weekdays after the intro text, each followed by a comma, and returns the
     * every-day text instead when all 7 are on.
     */
    private String getSelectedDaysText() {
        StringBuilder selectedDays = new StringBuilder();
        int count = 0;
        String[] daysForString = getResources().getStringArray(R.array.daysOfWeekForNotificationInfo);
        selectedDays.append(getResources().getString(R.string.notificationInfoSpecificDaysPartOne)).append(" ");
        for (int i = 0; i < 7; i++) {
            if (preferences.isDayEnabled(i)) {
                count++;
                selectedDays.append(daysForString[i]).append(",");
            }
        }
        return (count == 7) ? getResources().getString(R.string.notificationInfoEveryday) : selectedDays.toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    // time setter
    @Override
    public final void onTimeSet(int hour, int minute) {
        Log.d("Timer", "onTimeSet: hour " + hour + " minute " + minute);
        preferences.pr.edit()
                .putInt("nHour", AppPreferences.validHour(hour))
                .putInt("nMinute", AppPreferences.validMinute(minute))
                .putBoolean("nEnabled", true)
                .apply();
        timeTextView.setText(ParasolUtils.formatTime(hour, minute, this));
        updateNotificationInfo();
    }

    /**
     * With notifications off it just closes, since the off state was stored when the checkbox
     * changed. With them on, a failed last search blocks the save, then a missing city does,
     * before anything is written.
     */
    @OnClick(R.id.save)
    public void onSaveClick() {
        if (checkboxNotify.isChecked()) {
            if (searchAdapter.lastRequestFailed) {
                Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedCity == null) {
                Toast.makeText(this, R.string.noCityError, Toast.LENGTH_SHORT).show();
                return;
            }

            // The city name and id, and the flag that lets it run, are written before
            // scheduleAlarm is called.
            preferences.pr.edit()
                    .putString("nCityName", selectedCity.cityName)
                    .putInt("nCityId", selectedCity.cityId)
                    .putBoolean("nEnabled", true)
                    .apply();
            AlarmReceiver.scheduleAlarm(this);

            Toast.makeText(this, R.string.saveAndExitMessage, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(this, R.string.saveAndExitNoNotificationMessage, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @OnClick(R.id.clearSearch)
    public void onClearSearchClick() {
        // Clearing the text also clears selectedCity through the watcher.
        searchTextView.setText("");
    }

    @OnClick(R.id.timeText)
    public void openTimePicker() {
        if (!isFinishing() || !stateSaved) {
            // The picker starts from the stored time and reports back through onTimeSet.
            RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment();
            timePickerDialog.onTimeSetListener = this;
            int hour = preferences.getHour();
            int minute = preferences.getMinute();
            timePickerDialog.hourOfDay = hour;
            timePickerDialog.minute = minute;
            timePickerDialog.forced24hFormat = false;
            timePickerDialog.doneText = getResources().getString(R.string.mdtp_ok);
            timePickerDialog.cancelText = getResources().getString(R.string.picker_cancel);
            timePickerDialog.styleResId = R.style.MyCustomBetterPickersDialogs;
            timePickerDialog.show(getSupportFragmentManager(), "TIME_PICKER_DIALOG");
        }
    }

    @OnClick(R.id.dotsProgress)
    public void onDotsProgressClick() {
        // Tapping the dots while locating cancels the lookup through onLocationClick and returns
        // focus and the keyboard to the search field.
        if (locating) {
            onLocationClick();
            searchTextView.requestFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(searchTextView, 0);
        }
    }

    /**
     * Turns the location lookup off when it is running; otherwise, once permission is held,
     * requests updates from the network and GPS providers that exist, with no minimum interval and
     * a 500 m minimum distance. If neither exists it only warns. If providers exist but location
     * is switched off, the stored mode is still set on and the location settings screen opens,
     * with a toast when no activity handles it.
     */
    @OnClick(R.id.location)
    public void onLocationClick() {
        if (locating) {
            locationManager.removeUpdates(this);
            resetLocationState();
            preferences.setLocationEnabled(false);
            location.setImageResource(R.drawable.ic_my_location_gray_24dp);
            locating = false;
        } else {
            // When this returns false nothing else happens here; a granted permission comes back
            // through onRequestPermissionsResult.
            if (ParasolUtils.ensureLocationPermission(this)) {
                boolean locationProviderFound = false;
                if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 500, this);
                    locationProviderFound = true;
                }
                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 500, this);
                    locationProviderFound = true;
                }
                if (!locationProviderFound) {
                    Toast.makeText(MainActivity.this,
                            R.string.noSupportedLocationProvider, Toast.LENGTH_SHORT).show();
                } else {
                    preferences.setLocationEnabled(true);
                    location.setImageResource(ParasolUtils.isLocationProviderEnabled(locationManager) ? R.drawable.ic_my_location_blue_24dp : R.drawable.ic_my_location_gray_24dp);
                    if (ParasolUtils.isLocationProviderEnabled(locationManager)) {
                        locating = true;
                        dotsProgress.setVisibility(View.VISIBLE);
                        searchTextView.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this,
                                R.string.localizationInProgress, Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } catch (ActivityNotFoundException exception) {
                            Toast.makeText(MainActivity.this,
                                    R.string.turnOnLocation, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    @OnCheckedChanged(R.id.checkbox_notify)
    public void onCheckedNotify(boolean isChecked) {
        if (isChecked) {
            preferences.setNotifyEnabled(isChecked);
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            preferences.setNotifyEnabled(false);
            relativeLayout.setVisibility(View.GONE);
        }
        TrafficAnalytics trafficAnalytics = TrafficAnalytics.getInstance(this);
        // Index 1 of the shared static event array is overwritten with the new state before
        // sending, so the event carries the latest value.
        TrafficAnalytics.optionsNotifyRain[1] = isChecked ? "wlacz" : "wylacz";
        trafficAnalytics.sendFirebaseEvent(TrafficAnalytics.optionsNotifyRain);
        updateNotificationInfo();
    }

    @OnCheckedChanged(R.id.checkbox_notify_again_eight)
    public void onCheckedAfterEight(boolean isChecked) {
        if (isChecked) {
            preferences.setAfter8(true);
        } else {
            preferences.setAfter8(false);
        }
        TrafficAnalytics trafficAnalytics = TrafficAnalytics.getInstance(this);
        TrafficAnalytics.optionsReminder8h[1] = isChecked ? "wlacz" : "wylacz";
        trafficAnalytics.sendFirebaseEvent(TrafficAnalytics.optionsReminder8h);
        updateNotificationInfo();
    }

    @OnCheckedChanged(R.id.checkbox_notify_again_twelve)
    public void onCheckedAfterTwelve(boolean isChecked) {
        if (isChecked) {
            preferences.setAfter12(true);
        } else {
            preferences.setAfter12(false);
        }
        TrafficAnalytics trafficAnalytics = TrafficAnalytics.getInstance(this);
        TrafficAnalytics.optionsReminder12h[1] = isChecked ? "wlacz" : "wylacz";
        trafficAnalytics.sendFirebaseEvent(TrafficAnalytics.optionsReminder12h);
        updateNotificationInfo();
    }

    /**
     * Toggles a weekday from its button tag. The event is sent with the requested state before the
     * change is checked, so it is sent even when the day is not toggled.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof Button) {
            Button button = (Button) view;
            int day = (int) view.getTag();
            boolean dayEnabled = preferences.isDayEnabled(day);
            TrafficAnalytics trafficAnalytics = TrafficAnalytics.getInstance(this);
            TrafficAnalytics.optionsWeekday[1] = (!dayEnabled) ? "wlacz" : "wylacz";
            trafficAnalytics.sendFirebaseEvent(TrafficAnalytics.optionsWeekday);
            int count = 0;
            for (int k = 0; k < 7; k++) {
                if (preferences.isDayEnabled(k)) {
                    count++;
                }
            }
            // The test value is count when the day is on and count plus 1 when it is off. When it
            // is 1 the notify checkbox is unchecked and the day is left as is; with days 0 and 3
            // on, clicking 3 turns it off, and then clicking 0 gives 1 and unchecks notify.
            if (((dayEnabled) ? count : (count + 1)) == 1) {
                checkboxNotify.setChecked(false);
            } else if (!dayEnabled) {
                preferences.setDayEnabled(day, true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    button.setBackground(getResources().getDrawable(R.drawable.round_button_clicked));
                } else {
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_clicked));
                }
            } else {
                preferences.setDayEnabled(day, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    button.setBackground(getResources().getDrawable(R.drawable.round_button));
                } else {
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button));
                }
            }
            updateNotificationInfo();
        }
    }

    @OnClick(R.id.regulationsTextView)
    public void onRegulationsClick() {
        // The regulations address comes from ConsentManager and opens through ParasolUtils.
        String url = ConsentManager.getInstance(this).getRegulationUrl();
        ParasolUtils.openUrl(this, url);
    }

    @OnClick(R.id.privacyPolicyTextView)
    public void onPrivacyPolicyClick() {
        ConsentManager.openSettings(this, R.color.regulationsTextColor);
    }

    /**
     * Request code 9999 returning RESULT_OK is the other path that reveals the form after the
     * splash.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is delivered once the screen is started again, so its state is no longer saved.
        stateSaved = false;

        if (requestCode == 9999 &&
                resultCode == RESULT_OK) {
            showContent();
        }
    }

    /**
     * Starts an IwaSdk page view under this activity's hashCode; onPause ends it.
     */
    @Override
    public void onResume() {
        super.onResume();
        IwaSdk sdk = IwaSdk.INSTANCE;
        sdk.lifecycleTracker.onResume(this.hashCode());
        sdk.onPageView("MainActivity", null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        IwaSdk sdk = IwaSdk.INSTANCE;
        sdk.lifecycleTracker.onPause(this.hashCode());
        sdk.onEndPageView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A lookup goes on while the screen is paused, e.g. in the location settings, and ends
        // with the screen.
        locationManager.removeUpdates(this);
        // Drops the pending consent check so it never runs on a destroyed screen.
        splashHandler.removeCallbacksAndMessages(null);
    }
}
