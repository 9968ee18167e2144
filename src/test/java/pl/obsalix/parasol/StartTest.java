package pl.obsalix.parasol;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void freshInstallShowsContentAfterSplash() {
        MainActivity activity = launchMain();
        assertEquals(View.GONE, activity.splash.getVisibility());
        assertEquals(View.VISIBLE, activity.content.getVisibility());
        assertEquals(ParasolUtils.getVersion(), activity.version.getText().toString());
    }
}
