/*
 * Collects shared constants and process-wide state for the SDK: user agent, video and HTTP tuning
 * numbers, server addresses, JSON request bodies, status codes, user-facing messages, and the
 * queues that pass data between threads. The four queues are static and final, so every thread
 * sees the same instances. Several String fields are not final, so any code can reassign them at
 * run time. ThreadHandler reads waitVideo while waiting for the first video signal.
 */
package com.domain;

import java.util.concurrent.LinkedTransferQueue;

public class Define {

    public static final String USERAGENT = "Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1";//UA
    public static final int bitRate = 1000000;//比特率
    public static final int HEIGHT = 1123;//高
    public static final int DISPLAYPIX = 1;//屏幕旋转像素
    /**
     * Appended to HTTP_HOSTNAME, this gives the request path under the same API root.
     */
    public static final String HTTP_AD_PK_PATH = "/ad/pk";//设备pk地址
    public static final String HTTP_HOSTNAME = "http://adsdk.example/tcss-api";
    public static final String WEBSOCKET_TEST_HOSTNAME = "ws://adsdk.example/tcss-api/websocket";
    public static final String websocketHeart = "{\"heartbeat\":\"1\"}";//心跳
    public static final int WEBSOCKET_TIMEOUT = 8;//websocket超时时间
    /**
     * Not final and held as a String, unlike the int screenStatus in WsVideoInfo, so its value can
     * be replaced anywhere in the process.
     */
    public static String screenStatus = "2";
    /**
     * The two delimiter patterns differ in length, eight bytes here and seven in the next
     * constant, so code that matches on them must compare the full array.
     */
    public static final byte[] h264delimiter = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1};//裁剪分隔符
    public static final byte[] h264delimiter1 = new byte[]{15, 15, 15, 15, 15, 15, 15};//裁剪分隔符
    /**
     * These two flags and maxFrameLength are fixed at compile time and are only read, never
     * changed.
     */
    public static final boolean failFast = false;
    public static final boolean stripDelimiter = true;
    public static final int maxFrameLength = 7000000;//裁剪最大长度
    /**
     * LinkedTransferQueue is unbounded and thread-safe, so producers never block on offer and
     * consumers can poll from other threads.
     */
    public static final LinkedTransferQueue<byte[]> videoQueue = new LinkedTransferQueue<byte[]>();//视频数据
    public static final LinkedTransferQueue<byte[]> audeoQueue = new LinkedTransferQueue<byte[]>();//音频数据
    public static final int FRAMERATE = 25;//帧率
    public static final int DEVICEPIX = 5;//点击设备时的像素
    public static final String CLOSEVIDEOSUCCESS = "closeVideoSuccess";//关闭连接服务成功
    public static final String OPENVIDEOSUCCESS = "openVideoSuccess";//开启连接服务成功
    public static final String TOGGLEAPPSUCCESS = "toggleAppSuccess";//切换app成功
    public static final String PREDISPLAY = "preDisplayVideoSuccess";//清屏后
    public static final int HTTP_CONNECTTIMEOUT = 15;//http请求超时
    public static final int HTTP_READTIMEOUT = 15;//http请求超时
    public static final int HTTP_WRITETIMEOUT = 15;//http请求超时
    public static final int TYPE_TOGGLEAPPOPEN = 1;
    public static final String APPLYDEVICE = "{\"type\":\"advertisement\",\"method\":\"apply\",\"data\":{\"type\":\"1\"}}";//申请设备
    /**
     * Not final, like the messages below it, so these values can be swapped at run time.
     */
    public static String ERR0R_CODE = "999990";
    public static String NOENABLE_DEVICE = "请求失败，请联系广告管理员:400-0000-000";//禁用状态
    public static String NOENABLE_DEVICE1 = "当前设备繁忙，请稍后再试";//禁用状态
    public static String NOUSER_KEY = "抱歉！您点击的广告暂未对外推广，请稍后再试";//禁用状态
    public static String NAME = "示例公司";
    public static String ZERO = "剩余时长:0";
    /**
     * Matches the "200" that WsDeviceInfo's apply constructor sets as its default code.
     */
    public static String successCode = "200";
    public static String applyJson = "{\"type\":\"desktop\",\"method\":\"apply\",\"data\":{\"type\":\"1\",\"device\":[]}}";
    /**
     * Written as a prefix: adding a device list and cloudApplyJson2 gives full JSON, for example
     * device ids 3,5 give
     * {"data":{"device":[3,5],"selectAll":""},"method":"apply","type":"cloudPhone"}.
     */
    public static String cloudApplyJson1 = "{\"data\":{\"device\":[";
    public static String cloudApplyJson2 = "],\"selectAll\":\"\"},\"method\":\"apply\",\"type\":\"cloudPhone\"}";
    /**
     * Closes the same prefix as cloudApplyJson2 does, but ends the data object with no selectAll
     * field and uses method giveUp.
     */
    public static String cloudApplyJsonUp = "]},\"method\":\"giveUp\",\"type\":\"cloudPhone\"}";
    public static String RESPONSE_CODE_TIMEOUT = "500";
    public static String RESPONSE_APPLYDEVICE_TIMEOUT = "申请设备响应超时";
    public static String RESPONSE_OPENDEVICE_TIMEOUT = "打开设备响应超时";
    public static String RESPONSE_CLOSEDEVICE_TIMEOUT = "关闭设备响应超时";
    public static String RESPONSE_OPENAPP_TIMEOUT = "打开APP响应超时";
    public static String RESPONSE_PARAMS = "-1";
    public static String TYPE_PAR = "desktop";
    public static String TYPE_CLOUDPHONE = "cloudPhone";
    public static final LinkedTransferQueue<KeyCode> touchqueue = new LinkedTransferQueue<KeyCode>();//触摸事件
    /**
     * ThreadHandler.startControlDevice polls this for up to 15 seconds, so some producer must
     * offer an Integer once video arrives or the session is dropped.
     */
    public static final LinkedTransferQueue<Integer> waitVideo = new LinkedTransferQueue<Integer>();//等待视频数据信号
    public static final String APPACKAGENAME = "58A2FC6ED39FD083F55D4182BF88826D";

}
