package pl.obsalix.parasol;

import android.app.Application;
import android.app.NotificationManager;

import com.a.a.b.c;
import com.a.a.c.i;

import java.util.Arrays;

import timber.log.Timber;

import pl.obsalix.iwamobilesdk.IwaSdk;
import pl.obsalix.iwamobilesdk.Logger;
import pl.obsalix.iwamobilesdk.traffic.message.model.EventMessage;
import pl.obsalix.iwamobilesdk.TrackedEvent;
import pl.obsalix.rodo.ConsentManager;
import pl.obsalix.rodo.RodoCallback;

/**
 * Application entry point. It also receives ConsentManager callbacks and forwards each one to
 * IwaSdk.
 */
public class UmbrellaApplication extends Application implements RodoCallback {

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new ThreadTaggedLogger());

        final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // The channel is created at every start, before any notification can be posted. The call
        // itself returns early if the channel already exists.
        ParasolUtils.createNotificationChannel(notificationManager, this);

        // Crashlytics kit, built from its core, answers and beta parts
        i.a_2 coreBuilder = new i.a_2();
        coreBuilder.a = false;
        i core = coreBuilder.a();
        a.a.a.a.i[] kits = new a.a.a.a.i[1];
        com.a.a.a_2.a_3 kitBuilder = new com.a.a.a_2.a_3();
        if (kitBuilder.c != null) {
            throw new IllegalStateException("CrashlyticsCore Kit already set.");
        }
        kitBuilder.c = core;
        if (kitBuilder.d != null) {
            if (kitBuilder.c != null) {
                throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
            }
            kitBuilder.c = kitBuilder.d.a();
        }
        if (kitBuilder.a == null) {
            kitBuilder.a = new com.a.a.a.a_2();
        }
        if (kitBuilder.b == null) {
            kitBuilder.b = new c();
        }
        if (kitBuilder.c == null) {
            kitBuilder.c = new i();
        }
        kits[0] = new com.a.a.a_2(kitBuilder.a, kitBuilder.b, kitBuilder.c);

        a.a.a.a.c.a(this, kits);

        // IwaSdk is set up before this class is registered as the consent listener, so every
        // forwarded callback finds the SDK configured.
        IwaSdk.INSTANCE.setup(this, "WezParasol");

        ConsentManager.getInstance(this).listener = this;
        ConsentManager.getInstance(this).consentType = ConsentManager.ConsentType.ANALYTICS;
    }

    @Override
    public final void onTrafficAction(final String category, final String action, final String label) {
        IwaSdk iwaSdk = IwaSdk.INSTANCE;
        String[] values = {category, action, label};
        Logger.log("onEvent(" + iwaSdk.appId + ", " + Arrays.toString(values) + ")");
        // This must run before session.id is read on the next lines, so the event carries the
        // started session.
        iwaSdk.checkInitialized();
        EventMessage event = new EventMessage(iwaSdk.appId, values);
        event.sessionId = iwaSdk.sessionId;
        iwaSdk.sender.dispatch(new TrackedEvent(event));
    }

    @Override
    public final void onViewShown(final int viewId) {
        IwaSdk.INSTANCE.lifecycleTracker.onResume(viewId);
    }

    @Override
    public final void onViewClosed(final int viewId) {
        IwaSdk.INSTANCE.lifecycleTracker.onPause(viewId);
    }

    @Override
    public final void onAccepted() {
        // Accepting consent opens the "wez_parasol_rodo" page view, and onDismissed closes it.
        IwaSdk.INSTANCE.onPageView("wez_parasol_rodo", null, false);
    }

    @Override
    public final void onDismissed() {
        IwaSdk.INSTANCE.onEndPageView();
    }
}
