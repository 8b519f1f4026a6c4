package com.obnotor.dialectshow.config;

import com.obnotor.dialectshow.util.FileUtils;

/**
 * Storage folders. TEMP_DIR is the folder the Application creates at start-up; the rest lie under
 * the app's dialect folder.
 */
public class Common {
    /** Temporary files, wiped by "clear cache". */
    public static final String TEMP_DIR = FileUtils.TEMP_DIR;
    /** Downloaded source material: SOURCE_DIR/<sourceId>/<id>.mp4, .srt, .mp3. */
    public static final String SOURCE_DIR = FileUtils.DIALECT_DIR + "/source";
    /** Downloaded films, shown in the gallery. */
    public static final String SDCARD_DIR = FileUtils.DIALECT_DIR + "/film";
}
