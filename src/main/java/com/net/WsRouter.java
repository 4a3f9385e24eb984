/*
 * Translates the method name of a routed signalling message into an action and a pair of
 * descriptive strings. The name is looked up in a fixed table. Where the message has a payload,
 * the chosen branch parses it with JsonUtils; it then queues the result for the waiting reader and
 * returns the description and data.
 */
package com.net;

import android.util.Log;

import com.domain.Define;
import com.domain.WsDeviceInfo;
import com.domain.WsVideoInfo;
import com.net.Utils.JsonUtils;

import java.util.HashMap;
import java.util.concurrent.LinkedTransferQueue;

import org.json.JSONException;

/**
 * Maps a message's method name to a branch and returns {msgs, data}. Branches 0, 1, 2, 3, 6, 7, 8
 * and 9 also push a result onto queue; branch 5 pushes the orientation onto oriequeue.
 */
public class WsRouter {
	/**
	 * Filled once by the static block and only read afterwards. Lookups are exact and
	 * case-sensitive, and the codes do not follow insertion order.
	 */
	private static HashMap<String, Integer> method_code = new HashMap<String, Integer>();

	static {
		method_code.put("apply", 0);
		method_code.put("openVideo", 1);
		method_code.put("toggleApp", 2);
		method_code.put("closeVideo", 3);
		method_code.put("closeVideoReceive", 6);
		method_code.put("openVideoReceive", 4);
		method_code.put("screenStatus", 5);
		method_code.put("openVideoApp", 7);
		method_code.put("openVideoAppReceive", 8);
		method_code.put("giveUp", 9);
		method_code.put("screenShot", 10);
		method_code.put("deviceOffLine", 11);
		method_code.put("installApkReceive", 12);
		method_code.put("controlDevice", 13);
		method_code.put("takeUpNotify", 14);
		method_code.put("rebootReceive", 15);
	}



	public static String[] Router(String method, String msg, LinkedTransferQueue<Object> queue,
			LinkedTransferQueue<WsVideoInfo> oriequeue) throws JSONException {

		// unknown methods fall through to the default branch
		Integer mapped = method_code.get(method);
		// A null or unlisted method yields -1, which reaches the default branch and returns
		// {"指令有误", "-1"}.
		int code = mapped == null ? -1 : mapped;
		String data = null;
		String msgs = null;
		Log.i("TAG", "MESSAGE : " + msg);
		switch (code) {
		case 0:
			Log.i("TAG", "申请设备成功---成功");
			/* receive device info */
			WsDeviceInfo wds = JsonUtils.parseDeviceInfo(msg);
			queue.offer(wds);
			data = wds.toString();
			msgs = "申请设备成功---成功";
			break;
		case 1:
			Log.i("TAG", "打开视频流---成功");
			// openVideo and openVideoApp (case 7) queue the same success constant, so a reader of
			// queue cannot tell them apart.
			queue.offer(Define.OPENVIDEOSUCCESS);
			data = Define.OPENVIDEOSUCCESS;
			msgs = "打开视频流---成功";
			break;
		case 2:
			Log.i("TAG", "打开应用 ---成功");
			queue.offer(Define.TOGGLEAPPSUCCESS);
			data = Define.TOGGLEAPPSUCCESS;
			msgs = "打开应用---成功";
			break;
		case 3:
			Log.i("TAG", "关闭视频流 ---成功");
			// The queued value and the returned data differ here: CLOSEVIDEOSUCCESS goes to the
			// queue, while PREDISPLAY is returned.
			queue.offer(Define.CLOSEVIDEOSUCCESS);
			data = Define.PREDISPLAY;
			msgs = "准备显示--成功";
			break;
		case 4:
			// openVideoReceive does nothing and returns {null, null}.
			break;
		case 5:
			/**
			 * *横竖屏监听
			 **/
			Log.i("ListenOrieThread", "横竖屏变化 ---成功");
			Log.i("ListenOrieThread", "Message : " + msg);
			WsVideoInfo orie = JsonUtils.parseOrie(msg);
			Log.i("ListenOrieThread", "screen : " + orie.getScreenStatus());
			// Orientation changes go to oriequeue, which keeps them out of the main result queue.
			oriequeue.offer(orie);
			msgs = "横竖屏变更---成功 :";
			data = orie.toString();
			break;
		case 6:
			Log.i("TAG", "关闭流回复 ---成功");
			Log.i("TAG", "Message : " + msg);
			WsVideoInfo videoinfo = JsonUtils.parseOrieclose(msg);
			queue.offer(videoinfo);
			msgs = "关闭流回复---成功 :";
			data = videoinfo.toString();
			break;
		case 7:
			Log.i("TAG", "打开视频流---成功");
			queue.offer(Define.OPENVIDEOSUCCESS);
			data = Define.OPENVIDEOSUCCESS;
			msgs = "打开视频流---成功";
			break;
		case 8:
			WsVideoInfo recVideo = JsonUtils.parseOpenVideoReceive(msg);
			queue.offer(recVideo);
			msgs = "开始显示---成功 :";
			data = recVideo.toString();
			break;
		case 9:
			Log.i("TAG", "释放设备成功---成功");
			WsDeviceInfo giveupWsdeviceInfo = JsonUtils.parsegiveupDeviceInfo(msg);
			queue.offer(giveupWsdeviceInfo);
			msgs = "释放设备  :" + giveupWsdeviceInfo.getMsg();
			data = giveupWsdeviceInfo.toString();
			break;
		case 10:
			Log.i("TAG", "获取截图成功---成功");
			// The screenshot result is only returned, never queued.
			data = JsonUtils.parseScreenShot(msg);
			msgs = "获取截图--成功";
			break;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			// These methods are acknowledged without parsing the message, and data is set to
			// empty.
			msgs = "其他指令--成功";
			data = "";
			break;
		default:
			msgs = "指令有误";
			data = "-1";
			break;
		}
		String[] str = { msgs, data };
		return str;
	}
}
