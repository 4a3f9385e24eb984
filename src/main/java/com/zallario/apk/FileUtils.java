/*
 * Scans a directory tree for files with a given suffix, off the caller's thread. getFileList
 * queues a task on ThreadManager's short pool, and collect walks the tree depth first. The
 * complete list is delivered once, on the pool thread, so callers that touch views must switch
 * threads themselves.
 */
package com.zallario.apk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    public interface OnFileListCallback {
        void SearchFileListInfo(List<FileInfo> list);
    }

    /**
     * Collects the files under dir (sub folders included) whose names end with suffix, on a pool
     * thread, and hands them to the callback on that thread.
     */
    public static void getFileList(final String dir, final String suffix, final OnFileListCallback callback) {
        ThreadManager.getShortPool().execute(new Runnable() {
            @Override
            public void run() {
                List<FileInfo> list = new ArrayList<>();
                collect(new File(dir), suffix, list);
                // Called even when nothing matched, with an empty list.
                callback.SearchFileListInfo(list);
            }
        });
    }

    private static void collect(File dir, String suffix, List<FileInfo> list) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing path, a plain file or an unreadable folder, and
        // such a folder then adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, suffix, list);
            } else if (file.getName().endsWith(suffix)) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.fileName = file.getName();
                fileInfo.filePath = file.getAbsolutePath();
                list.add(fileInfo);
            }
        }
    }
}
