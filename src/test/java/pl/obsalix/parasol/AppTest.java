package pl.obsalix.parasol;

import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import pl.obsalix.parasol.analytics.TrafficAnalytics;
import pl.obsalix.parasol.provider.AppPreferences;
import pl.obsalix.parasol.provider.api.ApiClient;
import pl.obsalix.rodo.ConsentManager;
import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests. The app's singletons keep the first Application they see, and
 * Robolectric makes a new one for every test, so they are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Context context() {
        return InstrumentationRegistry.getInstrumentation().getTargetContext();
    }

    /** MainActivity as the launcher starts it, after the 3 s splash. */
    protected static MainActivity launchMain() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle(3000);
        return activity;
    }

    protected static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void clearSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{AppPreferences.class, ApiClient.class, TrafficAnalytics.class,
                ConsentManager.class, Class.forName("pl.obsalix.rodo.RodoPreferences")}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Timber.uprootAll();
    }
}
