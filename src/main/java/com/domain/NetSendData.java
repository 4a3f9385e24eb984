/*
 * Bundles the video info, client socket and device info for one connection into a single mutable
 * object. Every field can be replaced through its setter, and none is checked for null.
 */
package com.domain;

import com.net.ClientSocket;

public class NetSendData {
    private WsVideoInfo wsVideoInfo;
    private ClientSocket cs;
    private WsDeviceInfo wsDeviceInfo;

    public WsDeviceInfo getWsDeviceInfo() {
        return wsDeviceInfo;
    }

    public void setWsDeviceInfo(WsDeviceInfo wsDeviceInfo) {
        this.wsDeviceInfo = wsDeviceInfo;
    }

    public NetSendData(WsVideoInfo wsVideoInfo, ClientSocket cs, WsDeviceInfo wsDeviceInfo) {
        this.wsVideoInfo = wsVideoInfo;
        this.cs = cs;
        this.wsDeviceInfo = wsDeviceInfo;
    }

    public WsVideoInfo getWsVideoInfo() {
        return wsVideoInfo;
    }

    public void setWsVideoInfo(WsVideoInfo wsVideoInfo) {
        this.wsVideoInfo = wsVideoInfo;
    }

    public ClientSocket getCs() {
        return cs;
    }

    public void setCs(ClientSocket cs) {
        this.cs = cs;
    }

}
