/*
 * Checks two things: how WsRouter.Router answers each method and what it puts on the queue it is
 * given, and how JsonUtils fills defaults for missing fields or rejects a message. route() wraps
 * the data in a full envelope. Each test asserts on the two-element answer and then on the queues.
 * The queues are instance fields, so each test method starts with both empty.
 */
package com.net;

import static org.junit.Assert.*;

import com.domain.WsBaseRes;
import com.domain.WsDeviceInfo;
import com.domain.WsVideoInfo;
import com.net.Utils.JsonUtils;

import java.util.concurrent.LinkedTransferQueue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WsRouterTest {
    private final LinkedTransferQueue<Object> queue = new LinkedTransferQueue<>();
    private final LinkedTransferQueue<WsVideoInfo> oriequeue = new LinkedTransferQueue<>();

    private String[] route(String method, String data) throws JSONException {
        // The data is pasted in as raw JSON text, so it must be valid JSON; a null method becomes
        // the string "null" inside the envelope, not a JSON null.
        return WsRouter.Router(method, "{\"code\":\"200\",\"type\":\"cloudPhone\",\"method\":\"" + method
                + "\",\"data\":" + data + "}", queue, oriequeue);
    }

    @Test
    public void routerBranchesQueueAndAnswer() throws JSONException {
        assertArrayEquals(new String[] {"打开应用---成功", "toggleAppSuccess"}, route("toggleApp", "{}"));
        assertEquals("toggleAppSuccess", queue.poll());
        route("openVideoApp", "{}");
        assertEquals("openVideoSuccess", queue.poll());
        // closeVideo answers with one text but queues a different one.
        assertEquals("preDisplayVideoSuccess", route("closeVideo", "{}")[1]);
        assertEquals("closeVideoSuccess", queue.poll());

        route("closeVideoReceive", "{\"deviceId\":4,\"devicePortal\":\"127.0.0.1:9001\"}");
        // The queued item's code of 200 comes from the envelope's string "200".
        WsVideoInfo closed = (WsVideoInfo) queue.poll();
        assertEquals(4, closed.getDeviceId());
        assertEquals("127.0.0.1:9001", closed.getDevicePortal());
        assertEquals(200, closed.getCode());

        // Answered but nothing queued.
        assertArrayEquals(new String[] {null, null}, route("openVideoReceive", "{}"));
        // None of these queue anything, which the empty polls at the end confirm.
        for (String m : new String[] {"deviceOffLine", "installApkReceive", "controlDevice", "takeUpNotify",
                "rebootReceive"}) {
            assertArrayEquals(new String[] {"其他指令--成功", ""}, route(m, "{}"));
        }
        assertArrayEquals(new String[] {"指令有误", "-1"}, route("nosuch", "{}"));
        assertArrayEquals(new String[] {"指令有误", "-1"}, route(null, "{}"));
        // The screenshot's data comes back as text, an object as its JSON.
        assertEquals("{\"url\":\"s.png\"}", route("screenShot", "{\"url\":\"s.png\"}")[1]);
        // Every expected item was already polled above, so anything left here would be an extra;
        // these methods never feed oriequeue.
        assertNull(queue.poll());
        assertNull(oriequeue.poll());
    }

    @Test
    public void jsonFormsTolerateMissingOptionalFieldsOnly() throws JSONException {
        // An error reply: a numeric code, no type or method.
        WsBaseRes res = JsonUtils.parseWs("{\"code\":999990,\"msg\":\"busy\"}");
        // A numeric code is read back as its text.
        assertEquals("999990", res.getCode());
        assertEquals("", res.getType());
        assertEquals("", res.getMethod());

        // A missing gotoUrl gives an empty string and a missing code defaults to "200".
        WsDeviceInfo bare = JsonUtils.parseDeviceInfo("{\"data\":{\"deviceId\":7,\"devicePortal\":\"127.0.0.1:9\"}}");
        assertEquals(7, bare.getDeviceId());
        assertEquals("", bare.getGotoUrl());
        assertEquals("200", bare.getCode());
        // devicePortal is required even though gotoUrl may be left out.
        try {
            JsonUtils.parseDeviceInfo("{\"data\":{\"deviceId\":7}}");
            fail("an apply reply without devicePortal");
        } catch (JSONException expected) {
        }
        try {
            JsonUtils.parseWs("{\"msg\":\"no code\"}");
            fail("a message without code");
        } catch (JSONException expected) {
        }
    }
}
