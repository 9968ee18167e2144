/*
 * Exercises the parts of MainActivity that call the weather service: the city search adapter, and
 * the location button. That button asks for permission, listens to LocationManager and looks up
 * the nearest city. Requests go to the shared MockWebServer, so expected names and ids come from
 * its answers. Failures come from pointWeatherServiceAt with an unreachable address, which is
 * always restored in finally because the system property outlives the test.
 */
package pl.obsalix.parasol;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import pl.obsalix.parasol.models.City;
import pl.obsalix.parasol.provider.AppPreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherServiceTest extends AppTest {

    @Before
    public void startWeatherService() throws Exception {
        // The server starts once per JVM; later calls return the same instance.
        weatherServer();
    }

    private static void search(MainActivity activity, String text) throws Exception {
        activity.searchTextView.requestFocus();
        activity.searchTextView.setText(text);
        // Either results or a failed request ends the wait, so each caller checks which of the two
        // happened.
        waitFor(() -> activity.searchAdapter.getCount() > 0 || activity.searchAdapter.lastRequestFailed);
    }

    @Test
    public void searchListsAndPicksCity() throws Exception {
        MainActivity activity = launchMain();
        search(activity, "wr");
        // For "wr" the server returns exactly one city.
        assertEquals(1, activity.searchAdapter.getCount());
        assertEquals("Wrocław", ((City) activity.searchAdapter.getItem(0)).cityName);

        // Robolectric reports the window as gone, so the drop-down is opened as a visible window would.
        activity.searchTextView.showDropDown();
        // mPopup is a private framework field, reached by reflection so that a row can be clicked
        // directly.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListPopupWindow list = (ListPopupWindow) popup.get(activity.searchTextView);
        idle(100);
        list.performItemClick(0);
        assertEquals("Wrocław", activity.searchTextView.getText().toString());
        // Picking the row puts the city name in the field and sets selectedCity to the id from the
        // server's answer.
        assertEquals(3, activity.selectedCity.cityId);
        assertFalse(activity.searchAdapter.lastRequestFailed);
    }

    @Test
    public void failedSearchBlocksSaveUntilAGoodOne() throws Exception {
        String url = System.getProperty("parasol.api.url");
        MainActivity activity = launchMain();
        try {
            // The property changes while the activity is open, and ApiClient is cleared, so the
            // adapter's next request goes to the unreachable address.
            pointWeatherServiceAt("http://127.0.0.1:1/");
            search(activity, "po");
            assertTrue(activity.searchAdapter.lastRequestFailed);
            activity.saveButton.performClick();
            assertEquals("Brak połączenia z siecią", ShadowToast.getTextOfLatestToast());
        } finally {
            pointWeatherServiceAt(url);
        }
        // Once the address is restored, a new search succeeds and clears the failed flag.
        search(activity, "poz");
        assertFalse(activity.searchAdapter.lastRequestFailed);
        assertEquals("Poznań", ((City) activity.searchAdapter.getItem(0)).cityName);
    }

    private static MainActivity locate(double latitude, double longitude) throws Exception {
        // Fine location is granted beforehand, so the tap goes straight to the lookup without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launchMain();
        shadowOf(activity.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.location.performClick();
        // The progress dots show while the activity waits for a location fix.
        assertEquals(View.VISIBLE, activity.dotsProgress.getVisibility());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // simulateLocation hands the fix to the listeners the activity registered.
        shadowOf(activity.locationManager).simulateLocation(fix);
        // The lookup has ended once a toast other than the in-progress one appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && !ShadowToast.getTextOfLatestToast().equals("Ustalanie lokalizacji…"));
        return activity;
    }

    @Test
    public void locationFindsTheNearestCity() throws Exception {
        // For these coordinates the server answers with city 4.
        MainActivity activity = locate(54.40, 18.60);
        assertEquals("Ustalono miasto", ShadowToast.getTextOfLatestToast());
        assertEquals("Gdańsk", activity.searchTextView.getText().toString());
        assertEquals(4, activity.selectedCity.cityId);
        assertEquals(View.VISIBLE, activity.searchTextView.getVisibility());
    }

    @Test
    public void locationErrorAnswerShowsCodesAndMessage() throws Exception {
        MainActivity activity = locate(40.0, -3.7);
        // An error answer that still has HTTP status 200 puts both codes and the server's message
        // in the toast, and no city is selected.
        assertEquals("Nie udało się ustalić miasta (HTTP 200, kod 2): Nie znaleziono miasta", ShadowToast.getTextOfLatestToast());
        assertNull(activity.selectedCity);
    }

    @Test
    public void locationFailedCallShowsIoError() throws Exception {
        String url = System.getProperty("parasol.api.url");
        pointWeatherServiceAt("http://127.0.0.1:1/");
        try {
            locate(52.23, 21.01);
            // A failed connection gives the connection-error toast instead.
            assertEquals("Błąd połączenia podczas ustalania miasta", ShadowToast.getTextOfLatestToast());
        } finally {
            pointWeatherServiceAt(url);
        }
    }

    @Test
    public void locationAsksPermissionThenLooksUpAndSecondTapOrLeavingCancels() throws Exception {
        ActivityController<MainActivity> main = startMain();
        MainActivity activity = main.get();
        // Without permission, the tap asks for both location permissions with request code 1 and
        // registers no listener.
        activity.location.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                request.requestedPermissions);
        assertTrue(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(activity.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The grant is delivered by hand, as the system would deliver it; the activity then starts
        // listening and shows the progress dots.
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
        assertEquals(View.VISIBLE, activity.dotsProgress.getVisibility());

        idle(100);
        // A second tap cancels: it removes the listener, shows the search field again, hides the
        // dots and stores location as disabled.
        activity.location.performClick();
        assertTrue(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
        assertEquals(View.VISIBLE, activity.searchTextView.getVisibility());
        assertEquals(View.INVISIBLE, activity.dotsProgress.getVisibility());
        assertFalse(AppPreferences.getInstance(activity).isLocationEnabled());

        idle(100);
        // Since permission is already held, the next tap starts listening at once.
        activity.location.performClick();
        assertFalse(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
        // Taking the activity through pause, stop and destroy also removes the listener.
        main.pause().stop().destroy();
        assertTrue(shadowOf(activity.locationManager).getLocationUpdateListeners().isEmpty());
    }
}
