/*
 * Checks what Application start-up leaves in place: after the splash the content shows the
 * version, and a Timber tree prefixes each message with the thread name. It also checks the
 * notification channel, the SDK app id, and the consent manager's listener and consent type.
 */
package pl.obsalix.parasol;

import android.app.NotificationManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pl.obsalix.iwamobilesdk.IwaSdk;
import pl.obsalix.rodo.ConsentManager;
import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void freshInstallShowsContentAfterSplash() {
        MainActivity activity = launchMain();
        assertEquals(View.GONE, activity.splash.getVisibility());
        assertEquals(View.VISIBLE, activity.content.getVisibility());
        assertEquals(ParasolUtils.getVersion(), activity.version.getText().toString());
    }

    @Test
    public void applicationStartSetsUpLoggingChannelSdkAndConsent() {
        Timber.tag("Parasol").i("hello");
        String thread = Thread.currentThread().getName();
        // The planted tree logs each message as "[thread] text" under its tag, and ShadowLog
        // captures that.
        assertTrue(ShadowLog.getLogsForTag("Parasol").stream().anyMatch(item -> item.msg.equals("[" + thread + "] hello")));
        assertNotNull(context().getSystemService(NotificationManager.class).getNotificationChannel("wez_parasol_channel_01"));
        assertEquals("WezParasol", IwaSdk.INSTANCE.appId);
        // assertSame requires the listener to be the Application object itself, not just an equal
        // one.
        assertSame(RuntimeEnvironment.getApplication(), ConsentManager.getInstance(context()).listener);
        assertEquals(ConsentManager.ConsentType.ANALYTICS, ConsentManager.getInstance(context()).consentType);
    }
}
