/*
 * Robolectric tests of the tracking SDK against a local CollectorServer. They use context, idle
 * and waitFor inherited from AppTest. Each test's Application connects and sends through the main
 * looper, so next pumps that looper while polling collector.received. The SDK is driven through
 * IwaSdk.INSTANCE and the UmbrellaApplication callbacks, and its private state is read with the
 * field helper. The collector is shared across tests, so its inbox and the SDK's lastPage are
 * reset before each one.
 */
package pl.obsalix.iwamobilesdk;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;

import okhttp3.WebSocket;
import pl.obsalix.iwamobilesdk.appinfo.AppInfo;
import pl.obsalix.iwamobilesdk.appinfo.PropertyReader;
import pl.obsalix.iwamobilesdk.tracker.Transport;
import pl.obsalix.iwamobilesdk.traffic.message.model.AliveMessage;
import pl.obsalix.parasol.AppTest;
import pl.obsalix.parasol.MainActivity;
import pl.obsalix.parasol.R;
import pl.obsalix.parasol.UmbrellaApplication;
import pl.obsalix.rodo.RodoActivity;
import stubs.CollectorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrafficTest extends AppTest {

    /**
     * Static and started once, so every test talks to the same server and port.
     */
    private static CollectorServer collector;
    private final IwaSdk sdk = IwaSdk.INSTANCE;

    /** Started before the first Application, which connects as it is created. */
    @BeforeClass
    public static void startCollector() throws IOException {
        if (collector == null) {
            collector = CollectorServer.start(Integer.parseInt(System.getProperty("iwa.collector.port")));
        }
    }

    /** Nothing of this test's app has been sent yet: it waits for the main looper. */
    @Before
    public void freshCollectorAndFirstPage() {
        collector.received.clear();
        // With lastPage cleared, a test's first page view has no predecessor; its Refferer is then
        // expected to be direct.
        sdk.lastPage = null;
    }

    /** The next message at the collector, keep-alives aside. */
    private static JsonObject next() throws InterruptedException {
        // Ten-second deadline. Each pass idles the main looper so queued sends run, then waits up
        // to 20 ms for a message.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle(0);
            JsonObject message = collector.received.poll(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Keep-alives can arrive at any moment, so they are skipped rather than matched.
            if (message != null && !type(message).equals("ALIVE")) {
                return message;
            }
        }
        throw new AssertionError("no message at the collector");
    }

    private static JsonObject skipTo(String type) throws InterruptedException {
        JsonObject message;
        // Messages are discarded until one of the given type arrives. If none comes, next's
        // deadline ends the wait with an AssertionError.
        while (!type(message = next()).equals(type)) { }
        return message;
    }

    private static String type(JsonObject message) {
        return message.get("Msg_Type").getAsString();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void setupSendsLoadOnceAdvertisingIdLookupEnded() throws Exception {
        JsonObject load = skipTo("LOAD");
        assertEquals("WezParasol", load.get("App_Name").getAsString());
        assertEquals("1.3.14", load.get("App_Version").getAsString());
        assertEquals(3, load.get("App_Type").getAsInt());
        assertEquals(AppInfo.getDeviceId(context()), load.get("App_ID").getAsString());
        // App_List holds semicolon-terminated package names and Device_Info holds ampersand-joined
        // key=value pairs; only fragments of each are matched.
        assertTrue(load.get("App_List").getAsString().contains("pl.obsalix.parasol;"));
        assertTrue(load.get("Device_Info").getAsString().contains("&System_Name=Android&"));
        assertEquals("", load.get("User_Info").getAsString());
        assertFalse(sdk.sender.buffering);
    }

    @Test
    public void pageViewsWaitForRepliesAndCarryReferrerAndPageViewId() throws Exception {
        // All three calls are made before LOAD is seen, so they wait and must come out in order
        // after it.
        sdk.onPageView("A", "Pierwsza", false);
        sdk.onPageView("B", null, false);
        sdk.onEndPageView();
        assertEquals("LOAD", type(skipTo("LOAD")));
        JsonObject first = next();
        assertEquals("A", first.get("Page_Name").getAsString());
        assertEquals("direct", first.get("Refferer").getAsString());
        JsonObject second = next();
        assertEquals("PAGE_VIEW", type(second));
        // The second page view carries the previous page's name, A, as its Refferer.
        assertEquals("A", second.get("Refferer").getAsString());
        JsonObject end = next();
        assertEquals("END_PAGE_VIEW", type(end));
        assertTrue(end.get("Time_Spent").getAsLong() >= 0);
        // END_PAGE_VIEW must carry the id the collector issued last, so it can only go out after
        // that reply.
        assertEquals(collector.lastPageViewId, end.get("PageView_ID").getAsString());
    }

    @Test
    public void consentCallbacksBecomePageViewAndEvents() throws Exception {
        UmbrellaApplication app = (UmbrellaApplication) RuntimeEnvironment.getApplication();
        // Accepting consent, taking an action and dismissing must produce a page view named
        // wez_parasol_rodo, an EVENT and an END_PAGE_VIEW.
        app.onAccepted();
        app.onTrafficAction("rodo", "klik", "zaakceptuj");
        app.onDismissed();
        skipTo("LOAD");
        assertEquals("wez_parasol_rodo", next().get("Page_Name").getAsString());
        JsonObject event = next();
        assertEquals("EVENT", type(event));
        // ec0 matches the App_Name sent in LOAD. ec1 to ec3 are the three strings passed to
        // onTrafficAction.
        assertEquals("WezParasol", event.get("ec0").getAsString());
        assertEquals("rodo", event.get("ec1").getAsString());
        assertEquals("klik", event.get("ec2").getAsString());
        assertEquals("zaakceptuj", event.get("ec3").getAsString());
        assertEquals(sdk.sessionId, event.get("Session_ID").getAsString());
        assertEquals(collector.lastPageViewId, event.get("PageView_ID").getAsString());
        assertEquals("END_PAGE_VIEW", type(next()));
    }

    @Test
    public void privacySettingsFromTheMainScreenAreTheirOwnPageView() throws Exception {
        MainActivity main = launchMain();
        main.findViewById(R.id.privacyPolicyTextView).performClick();
        // The click starts RodoActivity. The test builds that activity from the captured intent
        // and backs out of it, which must yield a page view of its own.
        Robolectric.buildActivity(RodoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get().onBackPressed();
        skipTo("LOAD");
        assertEquals("MainActivity", next().get("Page_Name").getAsString());
        JsonObject consent = next();
        assertEquals("PAGE_VIEW", type(consent));
        assertEquals("wez_parasol_rodo", consent.get("Page_Name").getAsString());
        assertEquals(collector.lastPageViewId, skipTo("END_PAGE_VIEW").get("PageView_ID").getAsString());
    }

    @Test
    public void comingBackFromBackgroundResendsTheLastPageView() throws Exception {
        UmbrellaApplication app = (UmbrellaApplication) RuntimeEnvironment.getApplication();
        sdk.onPageView("MainActivity", null, false);
        skipTo("LOAD");
        assertEquals("MainActivity", next().get("Page_Name").getAsString());
        // View 1 is closed and view 2 shown after a real 600 ms pause. The page view sent again
        // must have Continue set to 1.
        app.onViewClosed(1);
        Thread.sleep(600);
        app.onViewShown(2);
        JsonObject again = next();
        assertEquals("MainActivity", again.get("Page_Name").getAsString());
        assertEquals(1, again.get("Continue").getAsInt());
    }

    /** Waits until every reply has come and nothing waits for one. */
    private void waitForReplies() throws Exception {
        waitFor(() -> {
            try {
                // True while the sender's private queueIdle field is false. A reflection failure
                // becomes an AssertionError, so the test fails instead of hanging.
                return !(Boolean) field(sdk.sender, "queueIdle");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Closes the socket once every reply has come, as when the collector drops. */
    private void dropConnection() throws Exception {
        // Waiting first keeps the drop from cutting off a pending reply. The socket is reached
        // through sender.transport.socket and closed with code 1000, the normal closure.
        waitForReplies();
        ((WebSocket) field(field(sdk.sender, "transport"), "socket")).close(1000, null);
    }

    @Test
    public void failedSendReconnectsAndSendsLoadBeforeThePageView() throws Exception {
        skipTo("LOAD");
        dropConnection();
        // This is the first send after the drop. A reconnect with LOAD must precede it.
        sdk.onPageView("Po", null, false);
        assertEquals("LOAD", type(next()));
        assertEquals("Po", next().get("Page_Name").getAsString());

        // An AliveMessage sent straight on the new transport must be accepted and must reach the
        // collector within ten seconds. A raw poll is used because next discards ALIVE.
        assertTrue(((Transport) field(sdk.sender, "transport")).send(new AliveMessage()));
        JsonObject alive;
        do {
            alive = collector.received.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        } while (alive != null && !type(alive).equals("ALIVE"));
        assertNotNull(alive);
    }

    @Test
    public void afterADropAnEventWaitsForTheResentLoadAndPageView() throws Exception {
        sdk.onPageView("Przed", null, false);
        skipTo("PAGE_VIEW");
        dropConnection();
        sdk.onPageView("Po", null, false);
        ((UmbrellaApplication) RuntimeEnvironment.getApplication()).onTrafficAction("rodo", "klik", "zaakceptuj");
        // The EVENT waits behind the resent LOAD and page view, so it carries the new PageView_ID.
        assertEquals("LOAD", type(next()));
        assertEquals("Po", next().get("Page_Name").getAsString());
        JsonObject event = next();
        assertEquals("EVENT", type(event));
        assertEquals(collector.lastPageViewId, event.get("PageView_ID").getAsString());
    }

    @Test
    public void messageDispatchedAsBufferingEndsWaitsBehindTheQueue() throws Exception {
        skipTo("LOAD");
        waitForReplies();
        // Buffering is forced on so A and its end are held back; idle(0) lets the looper process
        // them while buffering is still on.
        sdk.sender.buffering = true;
        sdk.onPageView("A", null, false);
        sdk.onEndPageView();
        idle(0);
        // B is dispatched just as buffering ends, yet it must come out after the held A and
        // END_PAGE_VIEW.
        sdk.sender.buffering = false;
        sdk.onPageView("B", null, false);
        assertEquals("A", next().get("Page_Name").getAsString());
        assertEquals("END_PAGE_VIEW", type(next()));
        assertEquals("B", next().get("Page_Name").getAsString());
    }

    @Test
    public void loggingFollowsTheDebugProperty() {
        assertFalse(PropertyReader.getBoolean("debug.iwa"));
        ShadowSystemProperties.override("debug.iwa", "true");
        // PropertyReader's reflective call reaches Robolectric's shadowed SystemProperties, so the
        // override is visible to it.
        assertTrue(PropertyReader.getBoolean("debug.iwa"));
    }

    @Test
    public void pageViewsCarryTheKnownLocationWhenPermitted() throws Exception {
        // Permissions, an enabled network provider and a last known fix are all in place before
        // setup and the page view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = context().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location known = new Location(LocationManager.NETWORK_PROVIDER);
        known.setLatitude(52.2297);
        known.setLongitude(21.0122);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);

        sdk.setup(context(), "WezParasol");
        sdk.onPageView("MainActivity", null, false);
        JsonObject pageView = skipTo("PAGE_VIEW");
        // Coordinates travel as integers of degrees times one million. For example, 52.2297
        // becomes 52229700, with a tolerance of 1.
        assertEquals(52229700, pageView.get("Latitude").getAsInt(), 1);
        assertEquals(21012200, pageView.get("Longitude").getAsInt(), 1);
    }

    @Test
    public void appInfoKeepsDeviceIdAndListsAppsOncePerWeek() {
        Context context = context();
        String id = AppInfo.getDeviceId(context);
        // The id must round-trip as a canonical UUID and stay the same on a second call.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, AppInfo.getDeviceId(context));

        // The first call returns null because the stored date has not passed. Moving that date 1
        // ms into the past makes the listing due.
        assertNull(AppInfo.listInstalledApps(context));
        context.getSharedPreferences("IwaSdkAppInfo", Context.MODE_PRIVATE).edit()
                .putLong("get_installed_apps_after_date", System.currentTimeMillis() - 1).apply();
        assertNotNull(AppInfo.listInstalledApps(context));
        long next = context.getSharedPreferences("IwaSdkAppInfo", Context.MODE_PRIVATE)
                .getLong("get_installed_apps_after_date", 0);
        // After a listing, the next date lies one week ahead: 7 × 24 × 3600 × 1000 = 604800000 ms,
        // within 5 seconds.
        assertEquals(7 * 24 * 3600 * 1000L, next - System.currentTimeMillis(), 5000);
    }
}
