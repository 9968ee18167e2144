// Stand-in for the traffic collector (not reachable here): a WebSocket server that prints each
// message it gets, answers LOAD with ACK_LOAD and PAGE_VIEW with ACK_PAGE_VIEW carrying a new
// PageView_ID, and keeps the messages for whoever started it.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class CollectorServer extends Dispatcher {

    /** Every message received, in order. */
    public final BlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    /** The PageView_ID of the last ACK_PAGE_VIEW sent. */
    public volatile String lastPageViewId;
    public final MockWebServer server = new MockWebServer();

    /** Starts the collector on this machine's loopback address at the given port. */
    public static CollectorServer start(int port) throws IOException {
        CollectorServer collector = new CollectorServer();
        collector.server.setDispatcher(collector);
        collector.server.start(java.net.InetAddress.getLoopbackAddress(), port);
        return collector;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                System.out.println("collector got: " + text);
                JsonObject message = new JsonParser().parse(text).getAsJsonObject();
                String type = message.get("Msg_Type").getAsString();
                JsonObject ack = new JsonObject();
                ack.addProperty("Timestamp", System.currentTimeMillis() / 1000);
                ack.addProperty("Global_UID", UUID.randomUUID().toString());
                if (type.equals("LOAD")) {
                    ack.addProperty("Msg_Type", "ACK_LOAD");
                    socket.send(ack.toString());
                } else if (type.equals("PAGE_VIEW")) {
                    lastPageViewId = UUID.randomUUID().toString();
                    ack.addProperty("Msg_Type", "ACK_PAGE_VIEW");
                    ack.addProperty("PageView_ID", lastPageViewId);
                    socket.send(ack.toString());
                }
                received.add(message);
            }
        });
    }
}
