/*
 * Runs the app for inspection rather than for assertions. startServers brings up WeatherServer and
 * CollectorServer on ports taken from system properties. Each test drives one activity through its
 * full lifecycle, and show then idles the main looper, prints the visible text and renders a PNG.
 * The native graphics mode gives the bitmap real drawing, and the fixed qualifiers give a steady
 * 360 by 640 dp screen.
 */
package pl.obsalix.parasol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import okhttp3.HttpUrl;
import pl.obsalix.rodo.TestActivity;
import stubs.CollectorServer;
import stubs.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as Android would (the Application and the launcher activity from
 * the manifest) with the stand-in servers on this machine, prints the texts on the screen and
 * writes a picture of it to target/. The consent module's TestActivity is started the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServers() throws IOException {
        // The weather port is parsed from the API base URL, so the app and the server agree on it.
        // Integer.parseInt throws if the collector property is missing.
        WeatherServer.start(HttpUrl.get(System.getProperty("parasol.api.url")).port());
        CollectorServer.start(Integer.parseInt(System.getProperty("iwa.collector.port")));
    }

    @Test
    public void mainScreen() throws IOException {
        // The launch intent is taken from the package manager, so the manifest's launcher entry is
        // used, as in a real start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        show(Robolectric.buildActivity(MainActivity.class, launch).setup().get(), "main-screen");
    }

    @Test
    public void consentTestHost() throws IOException {
        show(Robolectric.buildActivity(TestActivity.class).setup().get(), "consent-test-host");
    }

    private static void show(Activity activity, String name) throws IOException {
        // Four seconds of simulated time let posted and delayed work on the main thread run before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View screen = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName());
        printTexts(screen);
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/" + name + ".png");
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone prunes its whole subtree, so only text on screen is
        // printed, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
