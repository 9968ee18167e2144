/*
 * Connects to the collector endpoint over an OkHttp WebSocket and serializes outgoing messages to
 * JSON with Gson. Each incoming text frame goes to the MessageListener given at construction. The
 * constructor connects immediately, and every connect also starts a timer that sends an
 * AliveMessage through the current socket.
 */
package pl.obsalix.iwamobilesdk.tracker.websocket;

import com.google.gson.GsonBuilder;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import pl.obsalix.iwamobilesdk.Logger;
import pl.obsalix.iwamobilesdk.tracker.EndpointUrl;
import pl.obsalix.iwamobilesdk.tracker.MessageListener;
import pl.obsalix.iwamobilesdk.tracker.Transport;
import pl.obsalix.iwamobilesdk.traffic.message.Message;
import pl.obsalix.iwamobilesdk.traffic.message.model.AliveMessage;

/**
 * WebSocketTransport manages websocket connection.
 *
 */
public final class WebSocketTransport implements Transport {

    /**
     * SocketListener used to handle events from web socket.
     */
    final class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Logger.log("ws:onOpen");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.log("ws:onMessage:text: %s", text);
            // Only text frames reach the listener; binary frames below are just logged.
            receiveJSON(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            Logger.log("ws:onMessage:bytes: %s", bytes.hex());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            Logger.log("ws:onClosing: " + code + " / " + reason);
            // Answers the server's close with code 1000, normal closure, which completes the
            // closing handshake.
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            // Failures are only logged. A new connection is made when TrafficManager calls connect
            // after a failed send.
            Logger.log("ws:onFailure: " + t.getMessage() + " code = " + (response != null ? response.code() : "response==null"));
        }
    }

    /**
     * Reads the system properties once, when the transport is created, so changing them later does
     * not change the URL.
     */
    private EndpointUrl endpoint = new CollectorEndpoint();

    private OkHttpClient client;
    private WebSocket socket;
    MessageListener listener;

    /**
     * Object constructor, creates web socket and setup endpoint.
     *
     * @param listener MessageListener
     */
    public WebSocketTransport(MessageListener listener) {
        Logger.log("constructor");
        this.listener = listener;
        init();
        connect();
    }

    private void init() {
        Logger.log("init");
        client = new OkHttpClient.Builder().build();
    }

    @Override
    public final void connect() {
        Logger.log("connect");
        Request request = new Request.Builder().url(endpoint.getUrl()).build();
        SocketListener listener = new SocketListener();
        // Replaces the previous socket reference, so later sends and pings use the new connection.
        socket = client.newWebSocket(request, listener);
        // Each call starts its own Timer, so after n connects there are n ping schedules.
        schedulePing();
    }

    @Override
    public final boolean send(Message msg) {
        // HTML escaping is off, so characters such as <, > and = are written as they are instead
        // of as unicode escapes.
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(msg);
        // OkHttp returns false without sending when the socket is closing or closed, or when its
        // outgoing buffer is full.
        boolean sent = socket.send(json);
        if (sent) {
            Logger.log("send: %s", json);
        } else {
            Logger.log("not send: %s", json);
        }
        return sent;
    }

    private void schedulePing() {
        Timer pingTimer = new Timer();
        pingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.log("ping");
                send(new AliveMessage());
            }
        }, 25000, 50000);
    }

    private void receiveJSON(String json) {
        Logger.log("receive jsonObject: %s", json);
        listener.onMessage(json);
    }

}
