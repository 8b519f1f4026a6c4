/*
 * Streams each entry of the archive through one 8192-byte buffer into a file under outDir,
 * creating folders as needed. Each entry's path is checked against the canonical target folder
 * before anything is written. The first entry resolving elsewhere, like "../x", aborts with an
 * IOException and leaves the files already extracted in place.
 */
package com.obnotor.dialectshow.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files.
 */
public class ZipUtil {

    /** Extracts every entry of zipPath into outDir, replacing existing files. */
    public static void unzip(String zipPath, String outDir) throws IOException {
        File dir = new File(outDir);
        // The trailing separator stops a sibling folder such as "out2" from passing the startsWith
        // check made for "out".
        String dirPath = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies exactly one file.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
