// Stand-in for the Gemius audience SDK (an analytics service, not served): events go to Logcat.
package com.gemius.sdk.audience;

import android.content.Context;
import android.util.Log;

public class BaseEvent {
    public enum EventType { FULL_PAGEVIEW }

    private final Context context;
    private final String scriptIdentifier;
    private final EventType eventType;

    public BaseEvent(Context context, String scriptIdentifier, EventType eventType) {
        this.context = context;
        this.scriptIdentifier = scriptIdentifier;
        this.eventType = eventType;
    }

    public void sendEvent() {
        Log.i("Gemius", eventType + " " + scriptIdentifier + " from " + context.getPackageName());
    }
}
