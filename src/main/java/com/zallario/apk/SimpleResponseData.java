/*
 * Holds the fields of a network response: a code, texts, one item or a list, and a count.
 */
package com.zallario.apk;

import java.util.List;

public class SimpleResponseData <T>extends BaseNetwordResponseData {
    public int rescode;
    public String result;
    public List<T> dataList;
    public T data;
    public String msg;
    public int totalCount;
}
