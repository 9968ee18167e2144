/*
 * Gathers app, device, location and advertising-id data and sends load, page-view and
 * end-page-view messages through a TrafficManager. setup builds the sender and dispatches a
 * LoadMessage. It then fetches the advertising id on a background task, whose result is posted to
 * the main thread. There applySetupData puts the session info on the sender and flushes its queue.
 * Page methods share lastPage, lastTitle and a static start time, and ResumePauseTracker calls
 * onPageView again after a return from background.
 */
package pl.obsalix.iwamobilesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import pl.obsalix.iwamobilesdk.appinfo.AppInfo;
import pl.obsalix.iwamobilesdk.tracker.TrafficManager;
import pl.obsalix.iwamobilesdk.traffic.message.model.DeviceInfo;
import pl.obsalix.iwamobilesdk.traffic.message.model.EndPageViewMessage;
import pl.obsalix.iwamobilesdk.traffic.message.model.LoadMessage;
import pl.obsalix.iwamobilesdk.traffic.message.model.PageViewMessage;
import pl.obsalix.iwamobilesdk.traffic.message.model.ParamMap;
import pl.obsalix.iwamobilesdk.traffic.message.model.SessionInfo;
import pl.obsalix.iwamobilesdk.traffic.message.model.UserInfo;

/**
 * Enum singleton. setup must run before onPageView or onEndPageView, which otherwise throw in
 * checkInitialized.
 */
public enum IwaSdk {
    INSTANCE;

    private static final String locale = Locale.getDefault().toString();
    private static final String osRelease = Build.VERSION.RELEASE;
    private static final String deviceName = Build.DEVICE;
    private static final String manufacturer = Build.MANUFACTURER;

    public TrafficManager sender;
    public String appId;
    public ParamMap session;
    private SessionInfo.SessionInfoBuilder setupParams;
    /**
     * Bound to the main looper so results from the background advertising-id task run on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appName;
    private String appVersion = "0.0.0";
    public String sessionId;
    private String installedApps;

    /**
     * Static and set only on the first onPageView, with nothing here resetting it; values are
     * epoch seconds.
     */
    private static long pageStartTime;
    String lastPage;
    String lastTitle;
    private final boolean enabled;
    /**
     * Stay null unless setup finds a last known location, and are passed on every page view.
     */
    private Double longitude = null;
    private Double latitude = null;
    public final ResumePauseTracker lifecycleTracker;

    IwaSdk() {
        enabled = true;
        lifecycleTracker = new ResumePauseTracker();
    }

    public void setup(Context context, String appName) {
        setupParams = new SessionInfo.SessionInfoBuilder();
        Logger.log("setup(%s)", appName);
        session = new ParamMap();
        sender = new TrafficManager(mainHandler);
        this.appName = appName;
        // Runs of whitespace collapse to one underscore, so "My  Cool App" becomes "My_Cool_App".
        appId = appName.replaceAll("\\s+", "_");

        PackageManager packageManager = context.getPackageManager();

        try {
            // On NameNotFoundException the version keeps its default "0.0.0" or whatever an
            // earlier setup stored.
            appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        installedApps = AppInfo.listInstalledApps(context);
        sessionId = AppInfo.getDeviceId(context);

        Location location = null;

        // Any exception in the lookup, such as a missing service, is printed and leaves location
        // null.
        try {
            ContextHolder contextHolder = new ContextHolder(context);
            LocationManager locationManager = (LocationManager) contextHolder.context.getSystemService(Context.LOCATION_SERVICE);

            List<String> providers = locationManager.getProviders(true);
            boolean gpsPermissionFine = ContextCompat.checkSelfPermission(contextHolder.context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
            boolean gpsPermissionCoarse = ContextCompat.checkSelfPermission(contextHolder.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;

            if (gpsPermissionFine || gpsPermissionCoarse) {
                // The most accurate last known location is taken only once every provider was queried
                Location best = null;
                for (String provider : providers) {
                    // With only coarse permission just the network provider is read; fine
                    // permission allows every enabled provider.
                    if (provider.equals(LocationManager.NETWORK_PROVIDER) || gpsPermissionFine) {
                        Location l = locationManager.getLastKnownLocation(provider);
                        if (l == null) {
                            continue;
                        }
                        // getAccuracy is a radius in meters, so smaller wins: a 12 m GPS fix
                        // replaces a 40 m network fix.
                        if (best == null || l.getAccuracy() < best.getAccuracy()) {
                            best = l;
                        }
                    }
                }
                location = best;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        // Runs off the main thread because the advertising-id client must not be called there; the
        // load event below is dispatched before it finishes.
        AsyncTask.execute(() -> loadAdvertisingId(context));

        Logger.log("onLoad()");

        DeviceInfo deviceInfo = new DeviceInfo(
                locale,
                "Android",
                osRelease,
                deviceName,
                manufacturer,
                context
        );


        UserInfo userInfo = new UserInfo();

        LoadMessage event = new LoadMessage(
                sessionId,
                this.appName,
                appVersion,
                installedApps,
                userInfo,
                deviceInfo
                );

        // Dispatched while sender.session is still unset; applySetupData later assigns it and
        // flushes the sender's queue.
        sender.dispatch(new TrackedEvent(event));
    }

    /**
     * Runs on the AsyncTask thread and posts applySetupData to the main handler with the id, or
     * with null when the lookup fails.
     */
    private void loadAdvertisingId(Context context) {
        String id = null;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                id = adInfo.getId();
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // Still completes setup with a null id before rethrowing, so the sender's queue is
            // flushed even on unexpected errors.
            mainHandler.post(() -> applySetupData(null));
            throw e;
        }

        String finalId = id;
        mainHandler.post(() -> applySetupData(finalId));
    }

    /**
     * Posted via mainHandler, so it runs on the main thread that checkMainThread expects;
     * setupParams was created earlier in setup.
     */
    private void applySetupData(String idfa) {
        setupParams.idfa = idfa;

        updateParamsForSetupData(new SessionInfo(setupParams));

        TrafficManager.checkMainThread();
        // Buffering is cleared and the queue flushed only after the session info is on the sender.
        sender.buffering = false;
        sender.flushQueue();
    }

    private void updateParamsForSetupData(SessionInfo sessionInfo){
        Logger.log("updateParamsForSetupData");
        TrafficManager.checkMainThread();

        sender.session = sessionInfo;
    }



    /**
     * continueCounting is true when ResumePauseTracker re-sends the last page after a return from
     * background.
     */
    public void onPageView(String page, String title, boolean continueCounting) {
        Logger.log("onPageView(%s, %s, %s, %s, %b)", page, title, null, null, continueCounting);
        checkInitialized();

        if (pageStartTime == 0) {
            pageStartTime = System.currentTimeMillis() / 1000L;
        }

        // The referrer is the previous page, or "direct" when no page has been viewed yet.
        String ref = lastPage == null ? "direct" : lastPage;
        sender.dispatch(new TrackedEvent(new PageViewMessage(
                pageStartTime,
                page,
                title,
                ref,
                "direct",
                continueCounting,
                longitude,
                latitude
        )));

        // Updated after dispatch so this event carries the old page as referrer.
        lastPage = page;
        lastTitle = title;
    }

    public void onEndPageView() {
        Logger.log("onEndPageView(%f, %f, %f, %b)", 0f, 0f, 0f, false);
        checkInitialized();

        // Whole seconds since the first onPageView; before any page view pageStartTime is 0 and
        // this gives the current epoch second count.
        long pagetime = System.currentTimeMillis() / 1000L - pageStartTime;
        sender.dispatch(new TrackedEvent(new EndPageViewMessage(pagetime)));
    }

    /**
     * sender is assigned only in setup, so a null sender means setup has not run.
     */
    public void checkInitialized() {
        if (this.sender == null) {
            throw new IllegalStateException("Execute IWA.INSTANCE.init(..) before any other method");
        }
    }
}
