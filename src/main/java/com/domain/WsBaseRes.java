/*
 * Immutable header of a signalling message, used to route it. JsonUtils.parseWs fills it, with
 * type and method set to empty strings when they are absent.
 */
package com.domain;

/**
 * The top-level code, type and method of a signalling message.
 */
public class WsBaseRes {
    private String code;
    private String type;
    private String method;

    public WsBaseRes(String code, String type, String method) {
        this.code = code;
        this.type = type;
        this.method = method;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getMethod() {
        return method;
    }
}
