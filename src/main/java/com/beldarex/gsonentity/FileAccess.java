package com.beldarex.gsonentity;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes a download into its file from a given position, so a stopped download resumes where it
 * stopped.
 */
public class FileAccess {
    private RandomAccessFile oSavedFile;

    /**
     * Opens {@code sName} for writing at {@code nPos}.
     */
    public FileAccess(String sName, long nPos) throws IOException {
        oSavedFile = new RandomAccessFile(sName, "rw");
        oSavedFile.seek(nPos);
    }

    /**
     * @return the number of bytes written
     */
    public synchronized int write(byte[] b, int nStart, int nLen) throws IOException {
        oSavedFile.write(b, nStart, nLen);
        return nLen;
    }

    public void close() {
        try {
            oSavedFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
