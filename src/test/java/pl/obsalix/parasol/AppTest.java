/*
 * Gives the Robolectric tests their shared helpers: launching MainActivity from the launcher
 * intent and advancing the main looper past the splash, and polling the main looper while
 * background threads answer. It also keeps one MockWebServer, started at the port named by the
 * parasol.api.url system property. Singletons are reset by nulling their static instance field
 * through reflection. This happens after every test, and also when pointWeatherServiceAt changes
 * the property, so the next getInstance reads the current Application and address.
 */
package pl.obsalix.parasol;

import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import pl.obsalix.parasol.analytics.TrafficAnalytics;
import pl.obsalix.parasol.provider.AppPreferences;
import pl.obsalix.parasol.provider.api.ApiClient;
import pl.obsalix.rodo.ConsentManager;
import stubs.WeatherServer;
import timber.log.Timber;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests. The app's singletons keep the first Application they see, and
 * Robolectric makes a new one for every test, so they are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one server serves every test in the JVM; weatherServer sets it lazily and nothing
     * here shuts it down.
     */
    private static MockWebServer weather;

    protected static Context context() {
        return InstrumentationRegistry.getInstrumentation().getTargetContext();
    }

    /** MainActivity as the launcher starts it, after the 3 s splash. */
    protected static MainActivity launchMain() {
        return startMain().get();
    }

    /** The same, with the controller that takes it through the rest of its lifecycle. */
    protected static ActivityController<MainActivity> startMain() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // setup() takes the activity through create, start, postCreate, resume and visible, and
        // the window focus change is then delivered as a separate step.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup().windowFocusChanged(true);
        // Advances the looper clock by 3000 ms, so delayed work posted during setup runs before
        // the activity is handed back.
        idle(3000);
        return main;
    }

    /** The weather stand-in, started once at the port that the app's setting names. */
    protected static synchronized MockWebServer weatherServer() throws IOException {
        if (weather == null) {
            // HttpUrl.port returns the scheme's default (80 for http, 443 for https) when the URL
            // has no explicit port, so the server always gets a concrete port.
            weather = WeatherServer.start(HttpUrl.get(System.getProperty("parasol.api.url")).port());
        }
        return weather;
    }

    /** Runs the main looper until the condition holds, letting background threads work meanwhile. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, because idle() below runs only tasks already due and
        // never moves Robolectric's clock; with 20 ms sleeps this allows about 500 rounds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The sleep gives other threads, such as network callbacks, time to post their results
            // to the main looper.
            Thread.sleep(20);
        }
    }

    /** Points the app's weather-service setting at another address, for the next ApiClient. */
    protected static void pointWeatherServiceAt(String url) throws Exception {
        System.setProperty("parasol.api.url", url);
        // Changing the property alone is not enough, because an existing ApiClient instance keeps
        // the address it was built with until it is cleared.
        clearInstance(ApiClient.class);
    }

    /** Drops a singleton, so that the next getInstance builds it anew. */
    protected static void clearInstance(Class<?> type) throws ReflectiveOperationException {
        // The type must declare a static field named exactly instance; otherwise
        // NoSuchFieldException is passed on to the caller.
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver is used because the field is static.
        instance.set(null, null);
    }

    protected static void idle(long millis) {
        // Moves the looper clock forward by millis and runs every task that falls due; idle(0)
        // runs only the tasks that are already due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void clearSingletons() throws Exception {
        // Lets ButterKnife re-enable clicks before Robolectric drops the main looper's queue.
        idle(0);
        // RodoPreferences is loaded by name, so a missing class fails teardown with
        // ClassNotFoundException rather than failing compilation.
        for (Class<?> type : new Class<?>[]{AppPreferences.class, ApiClient.class, TrafficAnalytics.class,
                ConsentManager.class, Class.forName("pl.obsalix.rodo.RodoPreferences")}) {
            clearInstance(type);
        }
        // Removes every Timber tree planted during this test, so none carries over into the next
        // test, whose new Application may plant its own.
        Timber.uprootAll();
    }
}
