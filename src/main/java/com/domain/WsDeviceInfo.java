/*
 * Carries one device message from the server in one of three shapes, each with its own
 * constructor. The apply result holds the device address, app package, ad name, display time,
 * screen status, portal, id and target URL. The status update holds offline, controlled and online
 * device data. The error holds a message and a code. Fields a given constructor skips stay null,
 * or 0 for deviceId, and every field can be changed through its setter.
 */
package com.domain;

public class WsDeviceInfo {
    //apply
    private String deviceIp;
    private String appPackeName;
    private String timerAgain;
    private String adName;
    private String showTime;
    /**
     * Held as a String here, while WsVideoInfo keeps screenStatus as an int.
     */
    private String screenStatus;
    private String devicePortal;
    private String gotoUrl;
    private int deviceId;

    private String msg;
    private String code;

    //msg
    private String offLineDevice;
    private String controlDevice;
    private String onLineDevice;

    /**
     * Sets only the three status fields, so msg and code stay null.
     */
    public WsDeviceInfo(String offLineDevice, String controlDevice, String onLineDevice) {
        this.offLineDevice = offLineDevice;
        this.controlDevice = controlDevice;
        this.onLineDevice = onLineDevice;
    }

    public String getOffLineDevice() {
        return offLineDevice;
    }

    public void setOffLineDevice(String offLineDevice) {
        this.offLineDevice = offLineDevice;
    }

    public String getControlDevice() {
        return controlDevice;
    }

    public void setControlDevice(String controlDevice) {
        this.controlDevice = controlDevice;
    }

    public String getOnLineDevice() {
        return onLineDevice;
    }

    public void setOnLineDevice(String onLineDevice) {
        this.onLineDevice = onLineDevice;
    }

    /**
     * Used for a granted device, and it marks success by setting code to "200" itself.
     */
    public WsDeviceInfo(String deviceIp, String appPackeName, String timerAgain, String adName, String showTime, String screenStatus, String devicePortal, int deviceId, String gotoUrl) {
        this.deviceIp = deviceIp;
        this.appPackeName = appPackeName;
        this.timerAgain = timerAgain;
        this.adName = adName;
        this.showTime = showTime;
        this.screenStatus = screenStatus;
        this.devicePortal = devicePortal;
        this.deviceId = deviceId;
        this.gotoUrl = gotoUrl;
        this.code = "200";
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Used for failures or notices; the caller supplies both message and code, for example a
     * timeout text with "500".
     */
    public WsDeviceInfo(String msg, String code) {
        this.msg = msg;
        this.code = code;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getAppPackeName() {
        return appPackeName;
    }

    public void setAppPackeName(String appPackeName) {
        this.appPackeName = appPackeName;
    }

    public String getTimerAgain() {
        return timerAgain;
    }

    public void setTimerAgain(String timerAgain) {
        this.timerAgain = timerAgain;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getScreenStatus() {
        return screenStatus;
    }

    public void setScreenStatus(String screenStatus) {
        this.screenStatus = screenStatus;
    }

    public String getDevicePortal() {
        return devicePortal;
    }

    public void setDevicePortal(String devicePortal) {
        this.devicePortal = devicePortal;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getGotoUrl() {
        return gotoUrl;
    }

    public void setGotoUrl(String gotoUrl) {
        this.gotoUrl = gotoUrl;
    }

    @Override
    public String toString() {
        return "WsDeviceInfo{" +
                "deviceIp='" + deviceIp + '\'' +
                ", appPackeName='" + appPackeName + '\'' +
                ", timerAgain='" + timerAgain + '\'' +
                ", adName='" + adName + '\'' +
                ", showTime='" + showTime + '\'' +
                ", screenStatus='" + screenStatus + '\'' +
                ", devicePortal='" + devicePortal + '\'' +
                ", gotoUrl='" + gotoUrl + '\'' +
                ", deviceId=" + deviceId +
                ", msg='" + msg + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
