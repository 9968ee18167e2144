/*
 * Sets up logging, the notification channel, Crashlytics through Fabric, and the IwaSdk analytics
 * client when the process starts, then registers itself with ConsentManager. As a RodoCallback, it
 * receives events from the consent flow and turns each into an IwaSdk call: traffic actions become
 * dispatched events, shown and closed views drive the lifecycle tracker, and accepting and
 * dismissing start and end a page view.
 */
package pl.obsalix.parasol;

import android.app.Application;
import android.app.NotificationManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Arrays;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import timber.log.Timber;

import pl.obsalix.iwamobilesdk.IwaSdk;
import pl.obsalix.iwamobilesdk.Logger;
import pl.obsalix.iwamobilesdk.traffic.message.model.EventMessage;
import pl.obsalix.iwamobilesdk.TrackedEvent;
import pl.obsalix.rodo.ConsentManager;
import pl.obsalix.rodo.RodoCallback;

public class UmbrellaApplication extends Application implements RodoCallback {

    @Override
    public void onCreate() {
        super.onCreate();

        Timber.plant(new ThreadTaggedLogger());

        final NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Creating the channel at startup means it exists before any notification is posted;
        // repeated launches reuse it.
        ParasolUtils.createNotificationChannel(notificationManager, this);

        // Crashlytics kit, built from its core, answers and beta parts
        CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        // The Crashlytics kit gets an enabled core; answers and beta start unset and are filled
        // with defaults below.
        coreBuilder.disabled = false;
        CrashlyticsCore core = coreBuilder.build();
        Kit[] kits = new Kit[1];
        Crashlytics.Builder kitBuilder = new Crashlytics.Builder();
        if (kitBuilder.core != null) {
            throw new IllegalStateException("CrashlyticsCore Kit already set.");
        }
        kitBuilder.core = core;
        // coreBuilder is never set on this fresh builder, so this branch is skipped and the core
        // built above is used.
        if (kitBuilder.coreBuilder != null) {
            if (kitBuilder.core != null) {
                throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
            }
            kitBuilder.core = kitBuilder.coreBuilder.build();
        }
        if (kitBuilder.answers == null) {
            kitBuilder.answers = new Answers();
        }
        if (kitBuilder.beta == null) {
            kitBuilder.beta = new Beta();
        }
        if (kitBuilder.core == null) {
            kitBuilder.core = new CrashlyticsCore();
        }
        kits[0] = new Crashlytics(kitBuilder.answers, kitBuilder.beta, kitBuilder.core);

        // Fabric.with starts the single Crashlytics kit; until then Crashlytics calls from the
        // logger tree have no started kit behind them.
        Fabric.with(this, kits);

        IwaSdk.INSTANCE.setup(this, "WezParasol");

        // The listener is set before the consent type so callbacks are routed here.
        ConsentManager.getInstance(this).listener = this;
        ConsentManager.getInstance(this).consentType = ConsentManager.ConsentType.ANALYTICS;
    }

    @Override
    public final void onTrafficAction(final String category, final String action, final String label) {
        IwaSdk iwaSdk = IwaSdk.INSTANCE;
        String[] values = {category, action, label};
        Logger.log("onEvent(" + iwaSdk.appId + ", " + Arrays.toString(values) + ")");
        iwaSdk.checkInitialized();
        EventMessage event = new EventMessage(iwaSdk.appId, values);
        event.sessionId = iwaSdk.sessionId;
        iwaSdk.sender.dispatch(new TrackedEvent(event));
    }

    @Override
    public final void onViewShown(final int viewId) {
        // viewId is passed through unchanged, so onViewClosed must report the same id to pair
        // resume with pause.
        IwaSdk.INSTANCE.lifecycleTracker.onResume(viewId);
    }

    @Override
    public final void onViewClosed(final int viewId) {
        IwaSdk.INSTANCE.lifecycleTracker.onPause(viewId);
    }

    @Override
    public final void onAccepted() {
        // Opening the consent screen opens the "wez_parasol_rodo" page view, and onDismissed,
        // reported on every close, ends it.
        IwaSdk.INSTANCE.onPageView("wez_parasol_rodo", null, false);
    }

    @Override
    public final void onDismissed() {
        IwaSdk.INSTANCE.onEndPageView();
    }
}
