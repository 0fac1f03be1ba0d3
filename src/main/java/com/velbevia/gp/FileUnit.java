package com.velbevia.gp;

import java.io.File;

/**
 * 文件工具
 */
public class FileUnit {

    /**
     * Deletes the file, or the folder with everything in it. A null or missing path does nothing.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
