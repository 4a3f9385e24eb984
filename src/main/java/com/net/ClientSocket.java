/*
 * Connects to a signalling WebSocket and keeps one client per process in a static field. The
 * client's query string carries either an adKey/pk pair or a token. Each text frame is parsed into
 * a WsBaseRes: accepted cloudPhone frames go through WsRouter, which fills the shared queue and
 * oriequeue, and a status string is then reported to the WebSocketCallback. Open, close and error
 * events go to the same callback, and shutdown closes the client and clears the singleton so that
 * getInstance can build another.
 */
package com.net;

import android.util.Log;

import com.Interface.WebSocketCallback;
import com.domain.WsBaseRes;
import com.domain.WsDeviceInfo;
import com.domain.WsVideoInfo;
import com.net.Utils.JsonUtils;

import java.net.URI;
import java.util.concurrent.LinkedTransferQueue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientSocket extends WebSocketClient {
	private static final String TAG = "TAG";
	private LinkedTransferQueue<Object> queue;
	private LinkedTransferQueue<WsVideoInfo> oriequeue;

	private ClientSocket(WebSocketCallback webSocketCallback,LinkedTransferQueue<Object> q, URI uri,
			LinkedTransferQueue<WsVideoInfo> oriequeue) {
		super(uri);
		queue = q;
		this.oriequeue = oriequeue;
		// Disables Nagle batching so short JSON frames are sent at once, and sets SO_REUSEADDR on
		// the socket.
		this.setTcpNoDelay(true);
		this.setReuseAddr(true);
		callbacks = webSocketCallback;
	}

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed client
	 * to other threads.
	 */
	public static volatile ClientSocket mInstance;
	private WebSocketCallback callbacks;

	public static ClientSocket getInstance(WebSocketCallback callback, String head, String adKey, String pk,
			LinkedTransferQueue<Object> q, LinkedTransferQueue<WsVideoInfo> oriequeue) {
		// Values are joined without URL encoding, and URI.create throws IllegalArgumentException
		// if the result is not a valid URI.
		String strUri = head + "?adKey=" + adKey + "&pk=" + pk;
		Log.i(TAG, "STRURI :" + strUri);
		URI uri = URI.create(strUri);
		// Once an instance exists, both overloads return it as is, so the URI, callback and queues
		// passed to later calls are not used.
		if (mInstance == null) {
			synchronized (ClientSocket.class) {
				if (mInstance == null) {
					mInstance = new ClientSocket(callback, q, uri, oriequeue);
				}
			}
		}
		return mInstance;
	}

	public static ClientSocket getInstance(WebSocketCallback callback, String head, String token,
			LinkedTransferQueue<Object> q, LinkedTransferQueue<WsVideoInfo> oriequeue) {
		String strUri = head + "?token=" + token + "&version=" + 4;
		Log.i(TAG, "STRURI :" + strUri);
		URI uri = URI.create(strUri);
		if (mInstance == null) {
			synchronized (ClientSocket.class) {
				if (mInstance == null) {
					mInstance = new ClientSocket(callback, q, uri, oriequeue);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Acts on the static instance rather than on this, then nulls it so that the next getInstance
	 * call constructs a new client.
	 */
	public void shutdown() {
		mInstance.close();
		mInstance = null;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Log.i(TAG, "websocket connect open");
		callbacks.webSocketOnOpen(handshakedata.getHttpStatus(), handshakedata.getHttpStatusMessage());
	}

	@Override
	public void onMessage(String message) {
		Log.i(TAG, "websocket :message :" + message);
		try {
			WsBaseRes ws = JsonUtils.parseWs(message);
			// Status "1" marks a routed frame: code 200 with type cloudPhone or cloudPhoneReceive.
			// The array that WsRouter returns is discarded.
			if (ws.getCode().equals("200") && (ws.getType().equals("cloudPhone") || ws.getType().equals("cloudPhoneReceive"))) {
				WsRouter.Router(ws.getMethod(), message, queue, oriequeue);
				callbacks.webSocektMessage(ws.getCode(), message, "1");
			} else if (ws.getCode().equals("999990")) {
				JSONObject jsonObject = new JSONObject(message);
				 Log.i(TAG,jsonObject.getString("code"));
				 String ws2 = jsonObject.getString("msg");
				 WsDeviceInfo wDeviceInfo = new WsDeviceInfo(ws2,ws.getCode());
				queue.offer(wDeviceInfo);
				Log.i(TAG, " end end end ");
				callbacks.webSocektMessage(ws.getCode(), message, "-1");
				
			} else {
				Log.i(TAG, "请求失败");
				callbacks.webSocektMessage(ws.getCode(), message, "-2");
			}
		} catch (JSONException e) {
			Log.e(TAG, "JSONException ", e);
		}

	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.i(TAG, "websocket connected close ! remount " + reason);
		callbacks.webSocektOnClose(code, reason, remote);
	}

	@Override
	public void onError(Exception ex) {
		Log.e(TAG, "websocket Exception down : ", ex);
		callbacks.webSocektOnError(ex);
	}

}
