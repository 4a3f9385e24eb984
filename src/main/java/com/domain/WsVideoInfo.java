/*
 * Describes the video stream of one remote device: its identifiers, the portal address, the frame
 * size, the screen orientation status and a result code. The three constructors fill different
 * subsets, and unset fields stay null or 0. getHostName and getPort derive the connection target
 * from devicePortal and assume it is set.
 */
package com.domain;

public class WsVideoInfo {

    private String deviceUdId;
    private String deviceIp;
    private String devicePortal;
    private int width;
    private int height;
    private int screenStatus;
    private int deviceId;
    private int code;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Full form, covering identity, address, size, status and id; code stays 0.
     */
    public WsVideoInfo(String deviceUdId, String deviceIp, String devicePortal, int width, int height, int screenStatus, int deviceId) {
        this.deviceUdId = deviceUdId;
        this.deviceIp = deviceIp;
        this.devicePortal = devicePortal;
        this.width = width;
        this.height = height;
        this.screenStatus = screenStatus;
        this.deviceId = deviceId;
    }

    /**
     * Size and orientation only; devicePortal stays null, so getHostName and getPort throw
     * NullPointerException on this form.
     */
    public WsVideoInfo(int width, int height, int screenStatus) {
        this.width = width;
        this.height = height;
        this.screenStatus = screenStatus;
    }

    /**
     * Id, portal and result code only; width and height stay 0.
     */
    public WsVideoInfo(int deviceId, String devicePortal, int code) {
        this.deviceId = deviceId;
        this.devicePortal = devicePortal;
        this.code = code;
    }

    public String getDeviceUdId() {
        return deviceUdId;
    }

    public void setDeviceUdId(String deviceUdId) {
        this.deviceUdId = deviceUdId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDevicePortal() {
        return devicePortal;
    }

    public String getHostName() {
        return devicePortal.split(":")[0];
    }

    public String getPort() {
        return devicePortal.split(":")[1];
    }

    public void setDevicePortal(String devicePortal) {
        this.devicePortal = devicePortal;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getScreenStatus() {
        return screenStatus;
    }

    public void setScreenStatus(int screenStatus) {
        this.screenStatus = screenStatus;
    }

    @Override
    public String toString() {
        return "WsVideoInfo{" +
                "deviceUdId='" + deviceUdId + '\'' +
                ", deviceIp='" + deviceIp + '\'' +
                ", devicePortal='" + devicePortal + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", screenStatus=" + screenStatus +
                ", deviceId=" + deviceId +
                ", code=" + code +
                '}';
    }
}
