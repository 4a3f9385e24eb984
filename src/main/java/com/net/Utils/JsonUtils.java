/*
 * Turns signalling JSON text into domain objects, one method per reply kind. getString and getInt
 * throw JSONException when a key is missing or cannot be converted, while optString returns an
 * empty string. The choice made for each field therefore decides which replies are rejected.
 */
package com.net.Utils;

import com.domain.WsBaseRes;
import com.domain.WsDeviceInfo;
import com.domain.WsVideoInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the signalling server's messages: {"code":..,"type":..,"method":..,"msg":..,"data":..}.
 * code is always present; type, method and msg are absent from some replies (error replies carry
 * only code and msg), and the fields a branch needs come from data.
 */
public class JsonUtils {

	public static WsBaseRes parseWs(String message) throws JSONException {
		JSONObject json = new JSONObject(message);
		// Only code is required here; type and method come back as empty strings when absent, so
		// routing must treat an empty string as no value.
		return new WsBaseRes(json.getString("code"), json.optString("type"), json.optString("method"));
	}

	/** The apply reply: deviceId and devicePortal are needed, the rest may be missing. */
	public static WsDeviceInfo parseDeviceInfo(String message) throws JSONException {
		JSONObject data = new JSONObject(message).getJSONObject("data");
		// A missing devicePortal or a non-numeric deviceId makes this throw, while a missing
		// optional field such as gotoUrl only yields an empty string.
		return new WsDeviceInfo(data.optString("deviceIp"), data.optString("appPackeName"),
				data.optString("timerAgain"), data.optString("adName"), data.optString("showTime"),
				data.optString("screenStatus"), data.getString("devicePortal"), data.getInt("deviceId"),
				data.optString("gotoUrl"));
	}

	public static WsVideoInfo parseOrie(String message) throws JSONException {
		JSONObject data = new JSONObject(message).getJSONObject("data");
		// All three values are required ints; screenStatus is the value ListenOrieThread compares.
		return new WsVideoInfo(data.getInt("width"), data.getInt("height"), data.getInt("screenStatus"));
	}

	public static WsVideoInfo parseOrieclose(String message) throws JSONException {
		JSONObject json = new JSONObject(message);
		JSONObject data = json.getJSONObject("data");
		// code comes from the top level, not from data, and is read as an int here, whereas
		// parseWs reads it as a string.
		return new WsVideoInfo(data.getInt("deviceId"), data.getString("devicePortal"), json.getInt("code"));
	}

	/** The same reply form as parseOrieclose. */
	public static WsVideoInfo parseOpenVideoReceive(String message) throws JSONException {
		return parseOrieclose(message);
	}

	public static WsDeviceInfo parsegiveupDeviceInfo(String message) throws JSONException {
		JSONObject json = new JSONObject(message);
		// Reads only msg and code, the shape of an error reply; msg may come back empty.
		return new WsDeviceInfo(json.optString("msg"), json.getString("code"));
	}

	public static String parseScreenShot(String message) throws JSONException {
		// data is returned as text, the screenshot payload itself.
		return new JSONObject(message).getString("data");
	}
}
