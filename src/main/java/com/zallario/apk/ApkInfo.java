/*
 * Mutable record that carries apps and APK files to the chooser and upload lists. Its public
 * fields are set directly by the code that lists them, and fastjson maps them by name.
 */
package com.zallario.apk;

import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One app or APK file on the chooser and upload screens. The upload history is saved as a JSON
 * list of these; the icon is never part of it and is rebuilt after loading.
 */
public class ApkInfo {
    @JSONField(serialize = false, deserialize = false)
    public Drawable icon;
    public String name;
    public String packageName;
    /** path of an APK file found on storage; empty for installed apps */
    public String localPath;
    /** sourceDir of an installed app */
    public String appDir;
    public String fileSize;
    /** copy under the app's files that is uploaded */
    public String cachePath;
    public boolean uploadSuccess;
    public boolean uploadFlag;
}
