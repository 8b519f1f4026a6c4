package com.obnotor.dialectshow.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copies and deletions.
 */
public class FileUtil {

    /**
     * Copies from to to, creating to's folders. An existing target is replaced only when
     * rewrite is true. Returns whether the target now holds the copy.
     */
    public static boolean copyfile(File from, File to, boolean rewrite) {
        if (!from.isFile()) {
            return false;
        }
        if (to.exists()) {
            if (!rewrite) {
                return false;
            }
            to.delete();
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            to.delete();
            return false;
        }
    }

    /** Deletes the files whose names end with suffix in dirPath and its subfolders. */
    public static void deleteSourceTempFileBySuffix(String suffix, String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteSourceTempFileBySuffix(suffix, file.getAbsolutePath());
            } else if (file.getName().endsWith(suffix)) {
                file.delete();
            }
        }
    }

    /** Deletes everything inside path, and path itself when deleteThisPath is true. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
