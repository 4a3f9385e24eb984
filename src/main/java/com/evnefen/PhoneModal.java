/*
 * Carries one device record between JavaScript and Java, reading deviceId, id and deviceName from
 * a bridge map and writing the same fields back out.
 */
package com.evnefen;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

public class PhoneModal {
    public int deviceId;
    public int id;
    public String deviceName;

    public PhoneModal(ReadableMap node) {
        this.deviceId = node.getInt("deviceId");
        this.id = node.getInt("id");
        this.deviceName = node.getString("deviceName");
    }
    /**
     * Uses the same three keys the constructor reads, so a map built here can be passed back into
     * the constructor.
     */
    public WritableMap getWriteMap(){
        WritableMap map = Arguments.createMap();
        map.putString("deviceName",this.deviceName);
        map.putInt("deviceId",this.deviceId);
        map.putInt("id",this.id);
        return map;
    }
}
