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

public final class ParasolUtils {

    /**
     * Vibration pattern: wait 100 ms, vibrate 500 ms, then pause 500 ms.
     */
    private static final long[] vibrationPattern = {100, 500, 500};
    private static final AtomicInteger requestIdCounter = new AtomicInteger(1);

    public static it.sephiroth.android.library.tooltip.b_2.f createFirstRunTooltip(final Context context,
                                          final ImageView locationView,
                                          final View contentView) {
        it.sephiroth.android.library.tooltip.b_2.b_3 builder = new it.sephiroth.android.library.tooltip.b_2.b_3();

        builder.a();
        builder.i = null;
        builder.c_3 = locationView;
        builder.d = it.sephiroth.android.library.tooltip.b_2.e.BOTTOM;

        // close policy flags
        it.sephiroth.android.library.tooltip.b_2.d closePolicy = new it.sephiroth.android.library.tooltip.b_2.d();
        // These lines set bits 2 and 4 and clear bits 8 and 0x10, leaving any other bits as they
        // were.
        closePolicy.a |= 2;
        closePolicy.a &= ~8;
        closePolicy.a |= 4;
        closePolicy.a &= ~0x10;
        builder.a();
        builder.g = closePolicy.a;
        builder.h = 0L;

        String str = context.getResources().getString(R.string.firstRunTip);
        builder.a();
        builder.b = str;

        builder.a();
        builder.k = false;
        builder.a();
        builder.u = true;

        // the content view is shown while the tooltip is up and hidden again afterwards
        final it.sephiroth.android.library.tooltip.b_2.c visibilityCallback = new it.sephiroth.android.library.tooltip.b_2.c() {
            @Override
            public void a() {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void b() {
                contentView.setVisibility(View.GONE);
            }
        };

        builder.a();
        builder.s = visibilityCallback;
        builder.a();
        builder.v = it.sephiroth.android.library.tooltip.b_2.a_2.e;
        builder.a();
        builder.n = 0;
        builder.m = R.style.TooltipTheme;

        // A restricted context gets no font, and the tooltip then receives a null typeface.
        Typeface typeface = null;
        if (!context.isRestricted()) {
            typeface = ResourcesCompat.getFont(context, R.font.roboto_regular, new TypedValue(), 0, null);
        }
        builder.a();
        builder.w = typeface;

        builder.a();
        if (builder.v != null && !builder.v.d) {
            throw new IllegalStateException("Builder not closed");
        }
        builder.t = true;
        // u stays true only when the gravity is not CENTER. With BOTTOM set above, it keeps its
        // earlier value.
        builder.u = builder.u && builder.d != it.sephiroth.android.library.tooltip.b_2.e.CENTER;

        return it.sephiroth.android.library.tooltip.b_2.a(context, builder);
    }

    /**
     * Hour 0–23 and minute 0–59. The minute is padded to two digits but the hour is not: 24-hour
     * gives "9:05", 12-hour gives 0→"12:05 am", 12→"12:05 pm", 13→"1:05 pm".
     */
    public static String formatTime(int hour, int minute, Context context) {
        if(DateFormat.is24HourFormat(context)) {
            return "" + hour + ":" + (minute < 10 ? ("0" + minute): minute);
        } else {
            // The " pm" default covers hour 12, which skips the branch below.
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
        // Notification channels exist only from API 26. Older versions post without one.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        if(notificationManager == null){
            return;
        }

        // An existing channel stops this method, so repeated starts do nothing. This id must stay
        // the same as channelId below.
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

    public static void openUrl(Context context, String urlString) {
        // A null url is silently ignored. Any failure, for example no app able to open the url, is
        // shown in a long toast with the exception message filled into open_url_error.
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
     * Only reports whether the GPS or network provider is switched on. It does not check
     * permission.
     */
    public static boolean isLocationProviderEnabled(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns whether permission was already held, not the outcome of the call below. The caller
     * must treat false as no access for now.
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
     * Either coarse or fine location being granted counts as having permission.
     */
    public static boolean hasLocationPermission(final Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    // ids run from 1 up to 0xffffff and then start again at 1
    public static int nextRequestId() {
        int value;

        // This compare-and-set retries whenever another thread moved the counter between get and
        // set. It returns the value before the increment: a counter at 0xffffff returns 0xffffff
        // and is reset to 1.
        while (true) {
            value = requestIdCounter.get();
            int incremented = value + 1;

            if (incremented > 0xffffff) {
                incremented = 1;
            }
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
