/*
 * Tests ClientSocket, the signalling WebSocket client, against an in-process java_websocket server
 * on a free loopback port. The server keeps the open connection so the test can push messages, and
 * the client callback adds "code params" strings to seen. ClientSocket puts parsed payloads in
 * queue (device info, video info, status strings) or oriequeue (screen size and status). say sends
 * one message and waits up to 5 s for the matching callback, so each message is checked before the
 * next is sent.
 */
package com.net;

import static org.junit.Assert.*;

import com.Interface.WebSocketCallback;
import com.domain.WsDeviceInfo;
import com.domain.WsVideoInfo;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientSocketTest {
    /**
     * Holds callback strings and any exceptions passed to the error callback.
     */
    private final LinkedBlockingQueue<Object> seen = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<String> handshakes = new LinkedBlockingQueue<>();
    private final LinkedTransferQueue<Object> queue = new LinkedTransferQueue<>();
    private final LinkedTransferQueue<WsVideoInfo> oriequeue = new LinkedTransferQueue<>();
    /**
     * Released from onStart, so the client connects only once the server listens.
     */
    private final CountDownLatch started = new CountDownLatch(1);
    private WebSocketServer server;
    private WebSocket conn;

    @After
    public void tearDown() throws Exception {
        // mInstance is static, so shutting it down keeps a later test from reusing this
        // connection.
        if (ClientSocket.mInstance != null) ClientSocket.mInstance.shutdown();
        if (server != null) server.stop(1000);
    }

    private static String msg(String code, String type, String method, String data) {
        return "{\"code\":\"" + code + "\",\"type\":\"" + type + "\",\"method\":\"" + method
                + "\",\"msg\":\"done\",\"data\":" + data + "}";
    }

    /** Sends one message and returns "code params" as the callback heard it. */
    private Object say(String message) throws InterruptedException {
        conn.send(message);
        return seen.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void signallingSessionQueuesAndReportsEachMessage() throws Exception {
        // Port 0 lets the system choose; getPort gives the bound port after start.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            public void onOpen(WebSocket c, ClientHandshake h) {
                conn = c;
                handshakes.add(h.getResourceDescriptor());
            }
            public void onClose(WebSocket c, int code, String reason, boolean remote) {}
            public void onMessage(WebSocket c, String message) {}
            public void onError(WebSocket c, Exception ex) {}
            public void onStart() { started.countDown(); }
        };
        server.start();
        assertTrue(started.await(5, TimeUnit.SECONDS));
        ClientSocket client = ClientSocket.getInstance(new WebSocketCallback() {
            public void webSocketOnOpen(short code, String message) { seen.add("open " + code); }
            public void webSocektOnClose(int code, String reason, boolean remote) {}
            public void webSocektOnError(Exception e) { seen.add(e); }
            public void webSocektMessage(String code, String message, String params) {
                seen.add(code + " " + params);
            }
        }, "ws://127.0.0.1:" + server.getPort() + "/ws", "key1", "pk1", queue, oriequeue);
        client.connect();
        // The ad key and package are appended as the adKey and pk query parameters.
        assertEquals("/ws?adKey=key1&pk=pk1", handshakes.poll(5, TimeUnit.SECONDS));
        // 101 is the HTTP Switching Protocols status of a successful WebSocket handshake.
        assertEquals("open 101", seen.poll(5, TimeUnit.SECONDS));

        assertEquals("200 1", say(msg("200", "cloudPhone", "apply", "{\"deviceId\":3,"
                + "\"devicePortal\":\"127.0.0.1:9000\",\"deviceIp\":\"127.0.0.1\",\"appPackeName\":\"com.a\","
                + "\"timerAgain\":\"5\",\"adName\":\"ad\",\"showTime\":\"30\",\"screenStatus\":\"1\",\"gotoUrl\":\"u\"}")));
        // apply turns the data object into a WsDeviceInfo that also carries the message's code.
        WsDeviceInfo applied = (WsDeviceInfo) queue.poll();
        assertEquals("WsDeviceInfo{deviceIp='127.0.0.1', appPackeName='com.a', timerAgain='5', adName='ad', "
                + "showTime='30', screenStatus='1', devicePortal='127.0.0.1:9000', gotoUrl='u', deviceId=3, "
                + "msg='null', code='200'}", applied.toString());

        assertEquals("200 1", say(msg("200", "cloudPhone", "openVideo", "{}")));
        // openVideo and closeVideo queue plain status strings, not parsed objects.
        assertEquals("openVideoSuccess", queue.poll());
        assertEquals("200 1", say(msg("200", "cloudPhone", "closeVideo", "{}")));
        assertEquals("closeVideoSuccess", queue.poll());

        assertEquals("200 1", say(msg("200", "cloudPhoneReceive", "openVideoAppReceive",
                "{\"deviceId\":3,\"devicePortal\":\"127.0.0.1:9000\"}")));
        WsVideoInfo video = (WsVideoInfo) queue.poll();
        assertEquals(3, video.getDeviceId());
        assertEquals("9000", video.getPort());
        assertEquals(200, video.getCode());

        assertEquals("200 1", say(msg("200", "cloudPhone", "giveUp", "{}")));
        WsDeviceInfo gaveUp = (WsDeviceInfo) queue.poll();
        // giveUp queues a WsDeviceInfo holding only the message and code.
        assertEquals("done", gaveUp.getMsg());
        assertEquals("200", gaveUp.getCode());

        assertEquals("200 1", say(msg("200", "cloudPhone", "screenShot", "\"http://127.0.0.1/s.png\"")));
        assertEquals("200 1", say(msg("200", "cloudPhone", "screenStatus",
                "{\"width\":1280,\"height\":720,\"screenStatus\":1}")));
        // screenShot queues nothing and screenStatus goes to oriequeue, so queue is empty here.
        assertNull(queue.poll());
        WsVideoInfo orie = oriequeue.poll();
        assertEquals(1280, orie.getWidth());
        assertEquals(720, orie.getHeight());
        assertEquals(1, orie.getScreenStatus());

        // A message with no type or method is still reported by its code with params -1, and
        // queued with its msg.
        assertEquals("999990 -1", say("{\"code\":\"999990\",\"msg\":\"busy\"}"));
        WsDeviceInfo refused = (WsDeviceInfo) queue.poll();
        assertEquals("busy", refused.getMsg());
        assertEquals("999990", refused.getCode());

        // Not JSON: only logged, so the next status heard is the following message's.
        conn.send("not json");
        assertEquals("500 -2", say("{\"code\":\"500\",\"msg\":\"no\"}"));
        // Code 200 with type desktop is reported as -2 and queues nothing, like the 500 before it.
        assertEquals("200 -2", say(msg("200", "desktop", "apply", "{}")));
        assertNull(queue.poll());
        assertNull(oriequeue.poll());
        // No error callback or extra report was heard.
        assertTrue(seen.isEmpty());
    }
}
