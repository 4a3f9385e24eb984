package com.zallario.apk;

/**
 * Base of the network response holders (SimpleResponseData).
 */
public class BaseNetwordResponseData {
}
