/*
 * Background job run by JobIntentService. onHandleWork reads the city and the notify switch from
 * AppPreferences and calls the weather API synchronously. It posts a notification through
 * notifyRain only when the reply confirms rain, then always schedules the next alarm.
 */
package pl.obsalix.parasol;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.io.IOException;

import pl.obsalix.parasol.models.City;
import pl.obsalix.parasol.models.weather.WeatherResponse;
import pl.obsalix.parasol.provider.AppPreferences;
import pl.obsalix.parasol.provider.api.ApiClient;
import retrofit2.Response;
import timber.log.Timber;

/**
 * Runs when an alarm fires: asks the weather service about the stored city, notifies when it will
 * rain there, then sets the next alarm.
 */
public class AlarmService extends JobIntentService {

    private static final int JOB_ID = 7272765;

    public static void enqueueWork(Context context, Class<?> cls, Intent work) {
        // Every request uses the same JOB_ID, so all work for this service shares one job.
        enqueueWork(context, cls, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        AppPreferences preferences = AppPreferences.getInstance(this);
        City city = preferences.getCity();
        if (preferences.isNotifyEnabled() && city != null) {
            try {
                Response<WeatherResponse> response = ApiClient.getInstance().fetchWeather(city.cityId).execute();
                WeatherResponse weather = response.body();
                // All four checks must pass. A reply that is not successful, an empty body, an
                // errorCode other than 1, or rain set to false sends no notification.
                if (response.isSuccessful() && weather != null && weather.errorCode == 1 && weather.rain) {
                    notifyRain(city);
                }
            } catch (IOException e) {
                Timber.e(e, "weather request failed");
            }
        }
        // This call sits outside both the if and the try, so the next alarm is set even when
        // notifications are off, no city is stored, or the request threw an IOException.
        AlarmReceiver.resetAlarm(this);
    }

    private void notifyRain(City city) {
        PendingIntent openApp = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "wez_parasol_channel_01")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.notificatinChanelName))
                .setContentText(getString(R.string.rainNotification, city.cityName))
                .setContentIntent(openApp)
                .setAutoCancel(true);
        // The city id doubles as the notification id, so a later rain notice for the same city
        // replaces the earlier one.
        NotificationManagerCompat.from(this).notify(city.cityId, builder.build());
    }
}
