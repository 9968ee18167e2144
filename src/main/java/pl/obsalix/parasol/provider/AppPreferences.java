/*
 * Keeps the weather app's user settings in one private SharedPreferences store named
 * "preferences", reached through a lazily created process-wide instance. Getters return a default
 * when a key is missing. Setters write with apply(), which updates the in-memory values at once
 * and saves to disk in the background, so a read right after a set already sees the new value.
 */
package pl.obsalix.parasol.provider;

import android.content.Context;
import android.content.SharedPreferences;

import pl.obsalix.parasol.models.City;

public class AppPreferences {

  /**
   * volatile lets the double-checked lock in getInstance hand a fully built instance to other
   * threads.
   */
  private volatile static AppPreferences instance;
  public static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
  public SharedPreferences pr;

  /**
   * Only the first caller's context is used; once the instance exists, later contexts are ignored.
   */
  public static AppPreferences getInstance(Context context) {
    if (instance == null) {
      synchronized (AppPreferences.class) {
        if (instance == null) {
          instance = new AppPreferences(context);
        }
      }
    }
    return instance;
  }

  private AppPreferences(Context context) {
    pr = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
  }

  /**
   * A stored hour outside 0..23 falls back to 8 rather than being clamped, e.g. 25 gives 8, and a
   * stored minute outside 0..59 gives 0.
   */
  public final int getHour() {
    return validHour(pr.getInt("nHour", 8));
  }

  public final int getMinute() {
    return validMinute(pr.getInt("nMinute", 0));
  }

  public final boolean isLocationEnabled() {
    return pr.getBoolean("nLocationEnabled", false);
  }

  public final void setLocationEnabled(boolean nLocationEnabled) {
    pr.edit().putBoolean("nLocationEnabled", nLocationEnabled).apply();
  }

  public final City getCity() {
    String cityName = pr.getString("nCityName", null);
    // -1 marks a missing id; a City is returned only when both name and id are stored, otherwise
    // null.
    int cityId = pr.getInt("nCityId", -1);

    if (cityName != null && cityId != -1) {
      return new City(cityId, cityName);
    } else {
      return null;
    }
  }

  /**
   * dayOfWeek indexes DAYS, so 0 is monday and 6 is sunday, and any other value throws
   * ArrayIndexOutOfBoundsException; a day never set counts as enabled.
   */
  public final boolean isDayEnabled(int dayOfWeek) {
    return pr.getBoolean(DAYS[dayOfWeek], true);
  }

  public final void setDayEnabled(int dayOfWeek, boolean enabled) {
    pr.edit().putBoolean(DAYS[dayOfWeek], enabled).apply();
  }

  public final boolean isNotifyEnabled() {
    return pr.getBoolean("notify", true);
  }

  public final void setNotifyEnabled(boolean isEnabled) {
    pr.edit().putBoolean("notify", isEnabled).apply();
  }

  public final boolean isAfter8() {
    return pr.getBoolean("after8", false);
  }

  public final void setAfter8(boolean after8) {
    pr.edit().putBoolean("after8", after8).apply();
  }

  public final boolean isAfter12() {
    return pr.getBoolean("after12", false);
  }

  public final void setAfter12(boolean after12) {
    pr.edit().putBoolean("after12", after12).apply();
  }

  public final void setWasSetAfter8(boolean value) {
    pr.edit().putBoolean("wasSetAfter8", value).apply();
  }

  public final void setWasSetAfter12(boolean value) {
    pr.edit().putBoolean("wasSetAfter12", value).apply();
  }

  public static int validHour(int hh) {
    return (hh < 0 || hh > 23) ? 8 : hh;
  }

  public static int validMinute(int mm) {
    return (mm < 0 || mm > 59) ? 0 : mm;
  }
}
