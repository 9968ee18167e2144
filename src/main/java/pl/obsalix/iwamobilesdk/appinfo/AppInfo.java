package pl.obsalix.iwamobilesdk.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Contains some information about application and device
 * stored in preferences and used for future need
 */
public final class AppInfo {

    // minimal time between two listings of installed apps
    private final static long installedAppsIntervalMs =
        TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);

    /**
     * Returns package names of installed apps that have a version name,
     * each followed by ";"
     *
     * Returns null when the list was already computed within the last seven days
     *
     * @param context - application context to use
     * @return installed package names or null
     */
    public static String listInstalledApps(Context context) {

        // The stored value is the earliest time of the next listing, not the time of the last one.
        // 0 means no listing has been made yet.
        SharedPreferences sp = context.getSharedPreferences("IwaSdkAppInfo", Context.MODE_PRIVATE);
        Long getInstalledAppsAfterDate = sp.getLong("get_installed_apps_after_date", 0);
        Long now = new Date().getTime();

        // not do expensive calculations always
        // check if enough time passed since last attempt
        if(getInstalledAppsAfterDate != 0 && now < getInstalledAppsAfterDate)
        {
            return null;
        }

        StringBuilder installedApps = new StringBuilder();
        PackageManager packageManager = context.getPackageManager();
        // Since Android 11, this only returns packages visible to the app under its manifest's
        // package visibility rules.
        List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
        for (int i=0; i < packageList.size(); i++) {
            PackageInfo packageInfo = packageList.get(i);
            // Packages without a version name are left out of the result.
            if (packageInfo.versionName == null) {
                continue;
            }
            // Output looks like "a.b;c.d;", with a trailing ";" after each name.
            installedApps.append(packageInfo.packageName).append(";");
        }

        // Written only after a listing is made, so a returned null never moves the next check.
        Long nextCheckTime = new Date().getTime() + installedAppsIntervalMs;
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("get_installed_apps_after_date", nextCheckTime);
        editor.apply();

        return installedApps.toString();
    }

    /**
     * Returns device ID from preferences or creates new and returns it
     *
     * @param context context used to read preferences
     * @return device ID
     */
    public static String getDeviceId(Context context) {
        // Same preferences file as listInstalledApps.
        SharedPreferences sp = context.getSharedPreferences("IwaSdkAppInfo", Context.MODE_PRIVATE);
        String deviceId = sp.getString("app_device_id", null);
        if(deviceId == null)
        {
            // Made once and kept until the app's data is cleared. apply() writes to disk
            // asynchronously.
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("app_device_id", deviceId);
            editor.apply();
        }
        return deviceId;
    }

}
