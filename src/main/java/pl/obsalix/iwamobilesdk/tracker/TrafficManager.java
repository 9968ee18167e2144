/*
 * Keeps tracked messages in order on their way to the collector, and all its work runs on the main
 * thread. dispatch posts each event to mainHandler, processEnvelope either queues it or flushes
 * the queue and sends it, and sendNow adds session and page-view data before handing it to the
 * transport. Collector replies come back through the listener, which records the page-view ID and
 * posts a flush. buffering and queueIdle decide when new messages wait in the queue: after a
 * session event goes out, later messages wait until the next reply triggers a flush.
 */
package pl.obsalix.iwamobilesdk.tracker;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import pl.obsalix.iwamobilesdk.Logger;
import pl.obsalix.iwamobilesdk.TrackedEvent;
import pl.obsalix.iwamobilesdk.tracker.websocket.WebSocketTransport;
import pl.obsalix.iwamobilesdk.traffic.ack.AckLoadData;
import pl.obsalix.iwamobilesdk.traffic.ack.AckPageViewData;
import pl.obsalix.iwamobilesdk.traffic.message.Message;
import pl.obsalix.iwamobilesdk.traffic.message.MessageType;
import pl.obsalix.iwamobilesdk.traffic.message.model.BaseEvent;
import pl.obsalix.iwamobilesdk.traffic.message.model.BaseMessageData;
import pl.obsalix.iwamobilesdk.traffic.message.model.EventMessage;
import pl.obsalix.iwamobilesdk.traffic.message.model.LoadMessage;
import pl.obsalix.iwamobilesdk.traffic.message.model.PageViewMessage;
import pl.obsalix.iwamobilesdk.traffic.message.model.SessionInfo;

/**
 * Class to manage traffic collected data
 * - sends events
 * - provide resend data service
 *
 */
public final class TrafficManager {

    /**
     * Reads Msg_Type to pick the reply model. An unknown type makes valueOf throw
     * IllegalArgumentException and a missing key throws JSONException; both are caught below, so
     * no flush is posted for them.
     */
    private MessageListener listener = reply -> {
        try {
            JSONObject jsonObject = new JSONObject(reply);
            String type = jsonObject.getString("Msg_Type");
            switch (MessageType.valueOf(type)) {
                case ACK_LOAD:
                    Logger.log("deserialize to AckLoadData");
                    new Gson().fromJson(reply, AckLoadData.class);
                    break;
                case ACK_PAGE_VIEW:
                    Logger.log("deserialize to AckPageData");
                    AckPageViewData ackPageViewData = new Gson().fromJson(reply, AckPageViewData.class);
                    // sendNow attaches this ID to later tracked events, so events sent before the
                    // first page-view acknowledgement carry null.
                    this.pageViewId = ackPageViewData.pageViewId;
                    Logger.log("set pageViewID: %s", this.pageViewId);
                    break;
                default:
                    Logger.log("!HANDLE DATA: %s", MessageType.valueOf(type));
            }
            // The reply may arrive off the main thread, and flushQueue requires the main thread,
            // so the flush is posted rather than called. This is what releases messages held while
            // queueIdle is true.
            this.mainHandler.post(this::flushQueue);
        } catch (IllegalArgumentException | JSONException e) {
            e.printStackTrace();
        }
    };

    private LoadMessage loadMessage;
    private PageViewMessage pageViewMessage;

    private Queue<Message> messageQueue = new LinkedList<>();
    /**
     * True after a session event has been sent. While it is set, processEnvelope queues new
     * messages instead of sending them, until flushQueue runs again.
     */
    private boolean queueIdle = false;

    private Transport transport;
    private Handler mainHandler;

    private String pageViewId;
    public SessionInfo session;
    // Disable page data on session events send
    private boolean pageDataDisabled = true;
    /**
     * Starts true, so every dispatched message is queued until a caller clears it and a flush
     * runs.
     */
    public boolean buffering = true;

    /**
     * Must be constructed on the main thread, and the transport it creates connects at once.
     */
    public TrafficManager(final Handler mainHandler) {
        this.mainHandler = mainHandler;
        checkMainThread();
        this.transport = new WebSocketTransport(listener);
    }

    /**
     * Can be called from any thread because the work runs on mainHandler. That handler's looper
     * must be the main one, or processEnvelope throws.
     */
    public final void dispatch(final TrackedEvent event) {
        mainHandler.post(() -> {
            processEnvelope(event);
        });
    }

    private void reconnect() {
        checkMainThread();
        transport.connect();
    }

    /**
     * Returns the transport's result, which is false when the message was not accepted. Session
     * data goes on every BaseMessageData, and the current pageViewId goes only on BaseEvents
     * marked tracked.
     */
    private boolean sendNow(Message message) {
        checkMainThread();
        if (message instanceof BaseMessageData) {
            ((BaseMessageData) message).attachSession(session);
        }
        if (message instanceof BaseEvent) {
            BaseEvent baseEvent = (BaseEvent) message;
            if (baseEvent.tracked) {
                baseEvent.pageViewId = pageViewId;
            }
        }
        return transport.send(message);
    }

    private void enqueue(Message message) {
        Logger.log("addMessageToQueue: %s", message.getType());
        checkMainThread();
        messageQueue.add(message);
    }

    /**
     * Sends queued messages oldest first and stops right after a session event, leaving queueIdle
     * true so the rest wait for the next reply. For example, with queue [A, S, B] where S is a
     * session event, A and S go out and B stays.
     */
    public final void flushQueue() {
        checkMainThread();
        queueIdle = false;
        Message message;
        while ((message = messageQueue.poll()) != null) {
            Logger.log("send message from queue: %s", message.getType());
            sendNow(message);
            // a session event is sent without anything queued behind it
            if (message.isSessionEvent()) {
                queueIdle = true;
                Logger.log("send message from queue, break");
                break;
            }
        }
    }

    /**
     * Compares the calling thread's Looper with the main Looper, so a thread that has no Looper
     * fails as well.
     */
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new UnsupportedOperationException("Execute this operation on main thread!");
    }

    private void processEnvelope(final TrackedEvent event) {
        checkMainThread();
        Message message = event.event;
        if (message instanceof LoadMessage) {
            loadMessage = (LoadMessage) message;
        }
        boolean isPageView = message instanceof PageViewMessage;
        // Stored only while pageDataDisabled is false, so the EventMessage failure branch below
        // can resend it after the load message.
        if (isPageView && !pageDataDisabled) {
            pageViewMessage = (PageViewMessage) message;
            Logger.log("First (and only) PageData for events only is stored.");
        }
        if (buffering) {
            enqueue(message);
        } else if (queueIdle) {
            enqueue(message);
        } else {
            // Queued messages go out before the new one to keep the order. When the flush stopped
            // at a session event, the new one waits behind the rest.
            flushQueue();
            if (queueIdle) {
                enqueue(message);
            } else if (sendNow(message)) {
                // A session event that was sent directly blocks later direct sends, the same way
                // as in flushQueue.
                if (message.isSessionEvent()) {
                    queueIdle = true;
                }
            } else { // something went wrong
                // When a page view fails to send, the code opens a new connection and resends the
                // last load message ahead of it. It then sets queueIdle, so the page view and
                // anything after it wait in the queue for the collector's reply.
                if (isPageView) {
                    reconnect();
                    sendNow(loadMessage); // load before page
                    queueIdle = true;
                    enqueue(message);
                } else if (message instanceof EventMessage && !pageDataDisabled) {
                    reconnect();
                    sendNow(loadMessage);
                    sendNow(pageViewMessage);
                    enqueue(message);
                }
            }
        }
    }
}
