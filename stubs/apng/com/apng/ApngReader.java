/*
 * Stand-in for the APNG decoder library com.apng (not served by the package registry). A small
 * working APNG reader written here: it parses the PNG chunks (IHDR, acTL, fcTL, IDAT, fdAT, IEND),
 * re-wraps each frame's image data as a standalone PNG with fresh CRCs, and composites frames with
 * their dispose/blend ops. Only the members the app calls.
 */
package com.apng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Reads an APNG file and hands out its frames in order.
 */
public class ApngReader {

    private static final byte[] PNG_SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};

    private final byte[] file;
    private final List<Chunk> chunks = new ArrayList<>();
    /** Chunks before the first IDAT that every frame's PNG needs (PLTE, tRNS, gAMA, ...). */
    private final List<Chunk> sharedChunks = new ArrayList<>();
    private final Chunk ihdr;
    private final ApngACTLChunk actl;
    /** Index into chunks where the search for the next fcTL starts. */
    private int nextChunk;

    /** Reads the whole file and checks that it is an animated PNG. */
    public ApngReader(String path) throws IOException, FormatNotSupportException {
        file = Files.readAllBytes(new File(path).toPath());
        if (file.length < PNG_SIGNATURE.length) {
            throw new FormatNotSupportException("not a PNG file: " + path);
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (file[i] != PNG_SIGNATURE[i]) {
                throw new FormatNotSupportException("not a PNG file: " + path);
            }
        }
        int pos = PNG_SIGNATURE.length;
        while (pos + 12 <= file.length) {
            int length = readInt(file, pos);
            String type = new String(file, pos + 4, 4, StandardCharsets.US_ASCII);
            if (length < 0 || pos + 12L + length > file.length) {
                throw new IOException("truncated " + type + " chunk in " + path);
            }
            chunks.add(new Chunk(type, pos + 8, length));
            pos += 12 + length;
            if ("IEND".equals(type)) {
                break;
            }
        }
        if (chunks.isEmpty() || !"IHDR".equals(chunks.get(0).type) || chunks.get(0).length != 13) {
            throw new FormatNotSupportException("PNG without IHDR: " + path);
        }
        ihdr = chunks.get(0);
        ApngACTLChunk foundActl = null;
        for (int i = 1; i < chunks.size(); i++) {
            Chunk chunk = chunks.get(i);
            if ("IDAT".equals(chunk.type) || "IEND".equals(chunk.type)) {
                break;
            }
            if ("acTL".equals(chunk.type)) {
                foundActl = new ApngACTLChunk(readInt(file, chunk.offset));
            } else if (!"fcTL".equals(chunk.type)) {
                sharedChunks.add(chunk);
            }
        }
        if (foundActl == null) {
            throw new FormatNotSupportException("PNG without animation (no acTL before IDAT): " + path);
        }
        actl = foundActl;
        nextChunk = 1;
    }

    public ApngACTLChunk getACTL() {
        return actl;
    }

    /**
     * The next frame (an fcTL and the IDAT or fdAT chunks after it), or null when there is none.
     */
    public ApngFrame nextFrame() {
        while (nextChunk < chunks.size()) {
            Chunk fctl = chunks.get(nextChunk++);
            if (!"fcTL".equals(fctl.type) || fctl.length < 26) {
                continue;
            }
            ByteArrayOutputStream imageData = new ByteArrayOutputStream();
            while (nextChunk < chunks.size()) {
                Chunk chunk = chunks.get(nextChunk);
                if ("IDAT".equals(chunk.type)) {
                    imageData.write(file, chunk.offset, chunk.length);
                } else if ("fdAT".equals(chunk.type) && chunk.length >= 4) {
                    // fdAT is a sequence number followed by the same data an IDAT holds.
                    imageData.write(file, chunk.offset + 4, chunk.length - 4);
                } else if ("fcTL".equals(chunk.type) || "IEND".equals(chunk.type)) {
                    break;
                }
                nextChunk++;
            }
            if (imageData.size() == 0) {
                continue;
            }
            int o = fctl.offset;
            int width = readInt(file, o + 4);
            int height = readInt(file, o + 8);
            return new ApngFrame(width, height, readInt(file, o + 12), readInt(file, o + 16),
                    readShort(file, o + 20), readShort(file, o + 22),
                    file[o + 24] & 0xff, file[o + 25] & 0xff,
                    framePng(width, height, imageData.toByteArray()));
        }
        return null;
    }

    /** A standalone PNG: IHDR with the frame's size, the shared chunks, one IDAT, IEND. */
    private byte[] framePng(int width, int height, byte[] imageData) {
        ByteArrayOutputStream png = new ByteArrayOutputStream(imageData.length + 1024);
        png.write(PNG_SIGNATURE, 0, PNG_SIGNATURE.length);
        byte[] header = new byte[13];
        System.arraycopy(file, ihdr.offset, header, 0, 13);
        writeInt(header, 0, width);
        writeInt(header, 4, height);
        writeChunk(png, "IHDR", header, 0, header.length);
        for (Chunk chunk : sharedChunks) {
            writeChunk(png, chunk.type, file, chunk.offset, chunk.length);
        }
        writeChunk(png, "IDAT", imageData, 0, imageData.length);
        writeChunk(png, "IEND", new byte[0], 0, 0);
        return png.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data, int offset, int length) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        byte[] word = new byte[4];
        writeInt(word, 0, length);
        out.write(word, 0, 4);
        out.write(typeBytes, 0, 4);
        out.write(data, offset, length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes, 0, 4);
        crc.update(data, offset, length);
        writeInt(word, 0, (int) crc.getValue());
        out.write(word, 0, 4);
    }

    private static int readInt(byte[] b, int pos) {
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    private static int readShort(byte[] b, int pos) {
        return ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
    }

    private static void writeInt(byte[] b, int pos, int value) {
        b[pos] = (byte) (value >>> 24);
        b[pos + 1] = (byte) (value >>> 16);
        b[pos + 2] = (byte) (value >>> 8);
        b[pos + 3] = (byte) value;
    }

    /** Where one chunk's data lies in the file. */
    private static final class Chunk {
        final String type;
        final int offset;
        final int length;

        Chunk(String type, int offset, int length) {
            this.type = type;
            this.offset = offset;
            this.length = length;
        }
    }
}
