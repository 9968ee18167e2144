package pl.obsalix.parasol;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import pl.obsalix.parasol.models.City;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class WeatherServiceTest extends AppTest {

    @Test
    public void searchListsAndPicksCity() throws Exception {
        weatherServer();
        MainActivity activity = launchMain();
        activity.searchTextView.requestFocus();
        activity.searchTextView.setText("wr");
        waitFor(() -> activity.searchAdapter.getCount() > 0);
        assertEquals(1, activity.searchAdapter.getCount());
        assertEquals("Wrocław", ((City) activity.searchAdapter.getItem(0)).cityName);
        // Robolectric reports the window as gone, so the drop-down is opened as a visible window would.
        activity.searchTextView.showDropDown();
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListPopupWindow list = (ListPopupWindow) popup.get(activity.searchTextView);
        idle(100);
        list.performItemClick(0);
        assertEquals("Wrocław", activity.searchTextView.getText().toString());
        assertEquals(3, activity.selectedCity.cityId);
        assertFalse(activity.searchAdapter.lastRequestFailed);
    }

    @Test
    public void locationFillsCity() throws Exception {
        weatherServer();
        shadowOf(RuntimeEnvironment()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launchMain();
        LocationManager lm = activity.locationManager;
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.location.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(54.40);
        fix.setLongitude(18.60);
        shadowOf(lm).simulateLocation(fix);
        waitFor(() -> activity.selectedCity != null);
        assertEquals("Gdańsk", activity.searchTextView.getText().toString());
    }

    private static android.app.Application RuntimeEnvironment() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
