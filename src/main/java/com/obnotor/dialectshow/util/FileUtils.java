package com.obnotor.dialectshow.util;

import android.os.Environment;

/**
 * The app's folders, under its external files folder; the file operations are FileUtil's.
 */
public class FileUtils extends FileUtil {
    public static final String DIALECT_DIR = Environment.getExternalStorageDirectory()
            + "/Android/data/com.obnotor.dialectshow/files/dialect";
    public static final String IMG_CACHE_DIR = DIALECT_DIR + "/img";
    public static final String TEMP_DIR = DIALECT_DIR + "/temp";
    public static final String LOCATION = DIALECT_DIR + "/location";
}
