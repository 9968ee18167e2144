/*
 * Stateless helpers for MainActivity and the application: building the first-run tooltip,
 * formatting a time by the device's 12/24-hour setting, creating the notification channel once,
 * opening URLs, checking and requesting location access, and issuing request ids. Apart from the
 * shared id counter and the vibration pattern, each method works only on its arguments. The
 * permission helpers pair up: hasLocationPermission answers, while ensureLocationPermission also
 * starts a request when the answer is no.
 */
package pl.obsalix.parasol;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.concurrent.atomic.AtomicInteger;

import it.sephiroth.android.library.tooltip.Tooltip;

public final class ParasolUtils {

    /**
     * Android reads this as wait 100 ms, vibrate 500 ms, then pause 500 ms.
     */
    private static final long[] vibrationPattern = {100, 500, 500};
    /**
     * Starts at 1 so the first id handed out is 1, never 0.
     */
    private static final AtomicInteger requestIdCounter = new AtomicInteger(1);

    /**
     * The tooltip anchors below locationView and appears with an overlay; contentView visibility
     * is tied to whether the tooltip is shown.
     */
    public static Tooltip.TooltipView createFirstRunTooltip(final Context context,
                                          final ImageView locationView,
                                          final View contentView) {
        Tooltip.Builder builder = new Tooltip.Builder();

        // Every field write is preceded by throwIfCompleted, which guards against changing a
        // builder already marked completed.
        builder.throwIfCompleted();
        builder.point = null;
        builder.view = locationView;
        builder.gravity = Tooltip.Gravity.BOTTOM;

        // close policy flags
        Tooltip.ClosePolicy closePolicy = new Tooltip.ClosePolicy();
        closePolicy.policy |= 2;
        closePolicy.policy &= ~8;
        closePolicy.policy |= 4;
        closePolicy.policy &= ~0x10;
        builder.throwIfCompleted();
        // The builder takes the combined int, not the ClosePolicy object, so changing closePolicy
        // after this line has no effect.
        builder.closePolicy = closePolicy.policy;
        builder.showDuration = 0L;

        String str = context.getResources().getString(R.string.firstRunTip);
        builder.throwIfCompleted();
        builder.text = str;

        builder.throwIfCompleted();
        builder.hideArrow = false;
        builder.throwIfCompleted();
        builder.overlay = true;

        // the content view is shown while the tooltip is up and hidden again afterwards
        final Tooltip.Callback visibilityCallback = new Tooltip.Callback() {
            @Override
            public void onTooltipShown() {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTooltipHidden() {
                contentView.setVisibility(View.GONE);
            }
        };

        builder.throwIfCompleted();
        builder.closeCallback = visibilityCallback;
        builder.throwIfCompleted();
        builder.floatingAnimation = Tooltip.AnimationBuilder.DEFAULT;
        builder.throwIfCompleted();
        builder.defStyleAttr = 0;
        builder.defStyleRes = R.style.TooltipTheme;

        Typeface typeface = null;
        // A restricted context cannot load the font, so the typeface stays null and the tooltip
        // style's own font applies.
        if (!context.isRestricted()) {
            typeface = ResourcesCompat.getFont(context, R.font.roboto_regular, new TypedValue(), 0, null);
        }
        builder.throwIfCompleted();
        builder.typeface = typeface;

        builder.throwIfCompleted();
        // The DEFAULT floating animation must already be completed, or building stops with
        // "Builder not closed".
        if (builder.floatingAnimation != null && !builder.floatingAnimation.completed) {
            throw new IllegalStateException("Builder not closed");
        }
        builder.completed = true;
        // overlay stays true only when the gravity is not CENTER. With BOTTOM set above, it keeps
        // its earlier value.
        builder.overlay = builder.overlay && builder.gravity != Tooltip.Gravity.CENTER;

        return Tooltip.make(context, builder);
    }

    /**
     * Hours are never zero-padded, only minutes: 9:05 in 24-hour mode, and 0:00 becomes 12:00 am,
     * 12:30 stays 12:30 pm, 13:05 becomes 1:05 pm.
     */
    public static String formatTime(int hour, int minute, Context context) {
        if(DateFormat.is24HourFormat(context)) {
            return "" + hour + ":" + (minute < 10 ? ("0" + minute): minute);
        } else {
            // " pm" is the starting value because hour 12 skips the whole conversion and keeps it.
            String am = " pm";
            if(hour != 12) {
                if (hour > 12) {
                    hour = hour - 12;
                    am = " pm";
                } else {
                    if (hour == 0) {
                        hour = 12;
                    }
                    am = " am";
                }
            }
            return "" + hour + ":" + (minute < 10 ? ("0" + minute): minute)+am;
        }
    }

    public static void createNotificationChannel(NotificationManager notificationManager, Context context){
        // Notification channels exist only from Android O onward, so older releases need nothing
        // here.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        if(notificationManager == null){
            return;
        }

        // An existing channel is left as it is, so its first name, importance and vibration
        // settings persist; this id literal must match the one used to create it below.
        if(notificationManager.getNotificationChannel("wez_parasol_channel_01") != null) {
            return;
        }

        String channelId = "wez_parasol_channel_01";
        String channelName = context.getString(R.string.notificatinChanelName);
        String channelDescription = context.getString(R.string.notificatinChanelDescription);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription(channelDescription);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(vibrationPattern);
        notificationChannel.enableLights(true);


        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * A null URL does nothing; a URL no app can open raises an exception that is caught and
     * reported as a long toast with the exception message filled into open_url_error.
     */
    public static void openUrl(Context context, String urlString) {
        if (urlString != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlString));
                context.startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(context, String.format(context.getResources().getString(R.string.open_url_error),
                        exception.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * True when either the GPS or the network provider is on.
     */
    public static boolean isLocationProviderEnabled(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns the state before any request: when access is missing it starts the system dialog
     * with request code 1 and returns false, and the outcome arrives later in the activity's
     * permission callback.
     */
    public static boolean ensureLocationPermission(final Activity activity) {
        final boolean hasLocationPermission = ParasolUtils.hasLocationPermission(activity);

        if (!hasLocationPermission) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        return hasLocationPermission;
    }

    /**
     * Either coarse or fine location is enough to return true.
     */
    public static boolean hasLocationPermission(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    // ids run from 1 up to 0xffffff and then start again at 1
    public static int nextRequestId() {
        int value;

        // Compare-and-set retry: if another thread changed the counter between get and set, the
        // loop reads again, so no two callers receive the same value.
        while (true) {
            value = requestIdCounter.get();
            int incremented = value + 1;

            if (incremented > 0xffffff) {
                incremented = 1;
            }
            // The old value is returned and the incremented one stored, so at 0xffffff the call
            // returns 0xffffff and leaves 1 for the next caller.
            if (requestIdCounter.compareAndSet(value, incremented)) {
                break;
            }
        }
        return value;
    }

    public static String getVersion() {
        return "Wersja. 1.3.14";
    }
}
