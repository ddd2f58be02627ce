package com.beldarex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves or copies a file.
 */
public class FileCopyOrMoveUtils {

    /**
     * Moves {@code src} to {@code dest}; when {@code dest} is a folder, into it under its own name.
     * A move renames the file, or copies and deletes it where renaming fails (another volume).
     * Failures are printed, not returned.
     *
     * @param keepSource true to copy and keep {@code src}
     */
    public static void moveDataNoResult(File src, File dest, boolean keepSource) {
        try {
            if (src == null || dest == null || !src.isFile()) {
                return;
            }
            File target = dest.isDirectory() ? new File(dest, src.getName()) : dest;
            if (target.getAbsoluteFile().equals(src.getAbsoluteFile())) {
                return;
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (target.exists()) {
                target.delete();
            }
            if (!keepSource && src.renameTo(target)) {
                return;
            }
            copy(src, target);
            if (!keepSource) {
                src.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copy(File src, File dest) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
