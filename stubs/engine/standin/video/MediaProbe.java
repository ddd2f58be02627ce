/*
 * Stand-in for the video engine's media probe (the native FFmpeg reader behind MediaSourceInfo and
 * a clip's raw size): reads size, rotation and duration from the file's own header in plain Java.
 * An MP4/M4A/MOV (ISO BMFF: mvhd for the duration, each trak's hdlr, tkhd size and matrix, mdhd),
 * a WAV (RIFF fmt and data chunks), an MP3 (its first frame header), or a PNG/JPEG image (size
 * only). Other files probe as empty.
 */
package standin.video;

import java.io.IOException;
import java.io.RandomAccessFile;

/** What a probe found in one media file; zeros when the file can't be read. */
public final class MediaProbe {
    public int width;
    public int height;
    /** Degrees clockwise the frames are shown turned, 0, 90, 180 or 270. */
    public int rotation;
    public long durationUs;
    public boolean hasVideo;
    public boolean hasAudio;
    public boolean image;

    public static MediaProbe probe(String path) {
        MediaProbe info = new MediaProbe();
        if (path == null) {
            return info;
        }
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            if (f.length() < 12) {
                return info;
            }
            byte[] head = new byte[12];
            f.readFully(head);
            if (tag(head, 0).equals("RIFF") && tag(head, 8).equals("WAVE")) {
                info.wav(f);
            } else if ((head[0] & 0xff) == 0x89 && tag(head, 1).startsWith("PNG")) {
                f.seek(16);
                info.image = true;
                info.width = f.readInt();
                info.height = f.readInt();
            } else if ((head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8) {
                info.jpeg(f);
            } else if (tag(head, 4).equals("ftyp")) {
                long movieUs = info.boxes(f, 0, f.length(), null);
                // the movie header's length, else the longest track's
                if (movieUs > 0) {
                    info.durationUs = movieUs;
                }
            } else {
                info.mp3(f);
            }
        } catch (IOException e) {
            // unreadable: an empty probe, as for an unknown format
        }
        return info;
    }

    private static String tag(byte[] b, int at) {
        return new String(b, at, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** One trak being read: its handler and header values. */
    private static final class Trak {
        String handler = "";
        int width;
        int height;
        int rotation;
    }

    /** Reads the boxes in [pos, end); returns the mvhd length (µs) when one is met. */
    private long boxes(RandomAccessFile f, long pos, long end, Trak trak) throws IOException {
        long movieUs = 0;
        byte[] type = new byte[4];
        while (pos + 8 <= end) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            f.readFully(type);
            long body = pos + 8;
            if (size == 1) {
                size = f.readLong();
                body += 8;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < 8) {
                break;
            }
            String name = tag(type, 0);
            if (name.equals("moov") || name.equals("mdia")) {
                movieUs = Math.max(movieUs, boxes(f, body, pos + size, trak));
            } else if (name.equals("trak")) {
                Trak t = new Trak();
                boxes(f, body, pos + size, t);
                if (t.handler.equals("vide") && !hasVideo) {
                    hasVideo = true;
                    width = t.width;
                    height = t.height;
                    rotation = t.rotation;
                } else if (t.handler.equals("soun")) {
                    hasAudio = true;
                }
            } else if (name.equals("mvhd")) {
                movieUs = timeUs(f, body);
            } else if (name.equals("mdhd") && trak != null) {
                durationUs = Math.max(durationUs, timeUs(f, body));
            } else if (name.equals("hdlr") && trak != null) {
                f.seek(body + 8);
                f.readFully(type);
                trak.handler = tag(type, 0);
            } else if (name.equals("tkhd") && trak != null) {
                f.seek(body);
                // version 1 has 64-bit times: the matrix starts 12 bytes later
                long matrix = body + (f.read() == 1 ? 52 : 40);
                f.seek(matrix);
                int a = f.readInt();
                int b = f.readInt();
                f.seek(matrix + 36);
                trak.width = f.readInt() >> 16;
                trak.height = f.readInt() >> 16;
                trak.rotation = ((int) Math.round(Math.toDegrees(Math.atan2(b, a))) + 360) % 360;
            }
            pos += size;
        }
        return movieUs;
    }

    /** The duration of an mvhd/mdhd box over its timescale, in µs. */
    private static long timeUs(RandomAccessFile f, long body) throws IOException {
        f.seek(body);
        boolean wide = f.read() == 1;
        f.seek(body + (wide ? 20 : 12));
        long scale = f.readInt() & 0xffffffffL;
        long duration = wide ? f.readLong() : f.readInt() & 0xffffffffL;
        return scale == 0 ? 0 : duration * 1_000_000 / scale;
    }

    /** RIFF chunks: the byte rate from "fmt ", the length from the "data" size. */
    private void wav(RandomAccessFile f) throws IOException {
        long byteRate = 0;
        long pos = 12;
        byte[] id = new byte[4];
        while (pos + 8 <= f.length()) {
            f.seek(pos);
            f.readFully(id);
            long size = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
            if (tag(id, 0).equals("fmt ")) {
                f.seek(pos + 16);
                byteRate = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
            } else if (tag(id, 0).equals("data") && byteRate > 0) {
                hasAudio = true;
                durationUs = size * 1_000_000 / byteRate;
                return;
            }
            pos += 8 + size + (size & 1);
        }
    }

    /** JPEG segments up to the first start-of-frame, which holds the size. */
    private void jpeg(RandomAccessFile f) throws IOException {
        long pos = 2;
        while (pos + 4 <= f.length()) {
            f.seek(pos);
            int marker = f.readUnsignedShort();
            int length = f.readUnsignedShort();
            boolean frame = marker >= 0xffc0 && marker <= 0xffcf
                    && marker != 0xffc4 && marker != 0xffc8 && marker != 0xffcc;
            if (frame) {
                f.skipBytes(1);
                image = true;
                height = f.readUnsignedShort();
                width = f.readUnsignedShort();
                return;
            }
            pos += 2 + length;
        }
    }

    private static final int[] MP3_KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MP3_RATES = {44100, 48000, 32000};

    /**
     * Layer III: after an ID3v2 tag, the first frame header; the frame count of its Xing/Info
     * header, else (constant bit rate) the audio bytes over the bit rate.
     */
    private void mp3(RandomAccessFile f) throws IOException {
        long at = 0;
        f.seek(0);
        byte[] id3 = new byte[10];
        f.readFully(id3);
        if (id3[0] == 'I' && id3[1] == 'D' && id3[2] == '3') {
            at = 10 + ((id3[6] & 0x7F) << 21 | (id3[7] & 0x7F) << 14 | (id3[8] & 0x7F) << 7 | (id3[9] & 0x7F));
        }
        for (; at + 4 <= f.length(); at++) {
            f.seek(at);
            int h = f.readInt();
            int version = h >> 19 & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int bitrate = h >> 12 & 15;
            int rate = h >> 10 & 3;
            if ((h >>> 21) != 0x7FF || version == 1 || (h >> 17 & 3) != 1 || bitrate == 0 || bitrate == 15 || rate == 3) {
                continue;
            }
            int sampleRate = MP3_RATES[rate] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            int samplesPerFrame = version == 3 ? 1152 : 576;
            boolean mono = (h >> 6 & 3) == 3;
            f.seek(at + 4 + (version == 3 ? (mono ? 17 : 32) : (mono ? 9 : 17)));
            int xing = f.readInt();
            if ((xing == 0x58696E67 || xing == 0x496E666F) && (f.readInt() & 1) != 0) { // "Xing", "Info"
                durationUs = (f.readInt() & 0xFFFFFFFFL) * samplesPerFrame * 1_000_000 / sampleRate;
            } else {
                int kbps = (version == 3 ? MP3_KBPS_V1 : MP3_KBPS_V2)[bitrate];
                durationUs = (f.length() - at) * 8_000 / kbps;
            }
            hasAudio = true;
            return;
        }
    }
}
