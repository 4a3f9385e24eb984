/*
 * Name and absolute path pair, filled in by FileUtils.collect.
 */
package com.zallario.apk;

/**
 * A file found by FileUtils.getFileList.
 */
public class FileInfo {
    public String fileName;
    public String filePath;
}
