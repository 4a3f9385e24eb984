/*
 * Holds one pop-up ad's target address, name and display time in public mutable fields, all filled
 * by the constructor.
 */
package com.domain;

/** 弹框内容
 *
 */
public class AdInfo {
    public String gotourl;//访问地址
    public String adName;//广告名称
    public String showTime;//展示时间

    public AdInfo(String gotourl, String adName, String showTime) {
        this.gotourl = gotourl;
        this.adName = adName;
        this.showTime = showTime;
    }
}
