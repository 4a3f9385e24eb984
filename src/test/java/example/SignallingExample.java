package example;

import com.Interface.WebSocketCallback;
import com.domain.WsVideoInfo;
import com.net.ClientSocket;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signalling client: plays the signalling server on 127.0.0.1 with Java-WebSocket, connects a
 * ClientSocket with adKey/pk and sends it one message of each kind. Run: mvn -q test -Dtest=SignallingExample
 */
@RunWith(RobolectricTestRunner.class)
public class SignallingExample {
    private final LinkedBlockingQueue<String> paths = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final LinkedTransferQueue<Object> queue = new LinkedTransferQueue<>();
    private final LinkedTransferQueue<WsVideoInfo> oriequeue = new LinkedTransferQueue<>();
    private volatile WebSocket conn;

    @Test
    public void run() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        WebSocketServer server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket c, ClientHandshake handshake) {
                conn = c;
                paths.add(handshake.getResourceDescriptor());
            }
            public void onClose(WebSocket c, int code, String reason, boolean remote) {}
            public void onMessage(WebSocket c, String message) {}
            public void onError(WebSocket c, Exception ex) {}
            public void onStart() { started.countDown(); }
        };
        server.start();
        started.await(5, TimeUnit.SECONDS);

        ClientSocket client = ClientSocket.getInstance(new WebSocketCallback() {
            public void webSocketOnOpen(short code, String message) { heard.add("open " + code); }
            public void webSocektOnClose(int code, String reason, boolean remote) {}
            public void webSocektOnError(Exception e) { heard.add("error " + e); }
            public void webSocektMessage(String code, String message, String params) {
                heard.add("\"" + params + "\" (code " + code + ")");
            }
        }, "ws://127.0.0.1:" + server.getPort() + "/ws", "key1", "pk1", queue, oriequeue);
        client.connect();
        System.out.println("server: handshake " + paths.poll(5, TimeUnit.SECONDS));
        System.out.println("callback: " + heard.poll(5, TimeUnit.SECONDS));

        send("{\"code\":\"200\",\"type\":\"cloudPhone\",\"method\":\"apply\",\"msg\":\"ok\",\"data\":{\"deviceId\":3,"
                + "\"devicePortal\":\"127.0.0.1:9000\",\"deviceIp\":\"127.0.0.1\",\"appPackeName\":\"com.a\",\"screenStatus\":\"1\"}}");
        send("{\"code\":\"200\",\"type\":\"cloudPhone\",\"method\":\"screenStatus\",\"msg\":\"ok\","
                + "\"data\":{\"width\":1280,\"height\":720,\"screenStatus\":1}}");
        send("{\"code\":\"999990\",\"msg\":\"device busy\"}");
        send("{\"code\":\"500\",\"msg\":\"server error\"}");
        send("not json");

        client.shutdown();
        server.stop(1000);
    }

    /** Sends one message, then prints the status the callback heard and what landed on both queues. */
    private void send(String message) throws InterruptedException {
        System.out.println("server sends: " + message);
        conn.send(message);
        String status = heard.poll(3, TimeUnit.SECONDS);
        System.out.println("  callback: " + (status == null ? "nothing (only logged)" : status));
        for (Object item; (item = queue.poll()) != null; ) {
            System.out.println("  queue: " + item);
        }
        for (Object item; (item = oriequeue.poll()) != null; ) {
            System.out.println("  oriequeue: " + item);
        }
    }
}
