/*
 * Formats byte counts using 1024-based units with two decimals.
 */
package com.zallario.apk;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {

    /**
     * Size of the file at path as text, e.g. "512B", "1.50KB", "3.20MB", "1.02GB".
     */
    public static String getAutoFileOrFilesSize(String path) {
        // A missing file has length 0, so it reads "0B".
        return formatSize(new File(path).length());
    }

    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Example: 1536 bytes is 1.5 KB and is shown as "1.50KB".
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
