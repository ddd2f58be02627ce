package com.beldarex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks zip archives.
 */
public class XZip {

    /**
     * Unpacks {@code zipFilePath} into the folder {@code outDir}.
     *
     * @param overwrite true to replace files that already exist; false keeps them
     * @return the number of files written
     * @throws IOException when the archive cannot be read or a file not written, or an entry
     *                     would land outside {@code outDir}
     */
    public static int releaseZipToFile(String zipFilePath, String outDir, boolean overwrite) throws IOException {
        File root = new File(outDir);
        if (!root.exists() && !root.mkdirs() && !root.isDirectory()) {
            throw new IOException("cannot create " + outDir);
        }
        String rootPath = root.getCanonicalPath() + File.separator;
        int count = 0;
        ZipFile zip = new ZipFile(zipFilePath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName());
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (target.exists() && !overwrite) {
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zip.getInputStream(entry);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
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
                count++;
            }
        } finally {
            zip.close();
        }
        return count;
    }
}
