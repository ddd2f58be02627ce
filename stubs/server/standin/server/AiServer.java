/*
 * Stand-in for the AI service (aiservice.base.url): text to voice, the talking-photo render and
 * image to image are renderers, so each job is queued under a key whose poll answers "not yet" (409)
 * once, then the URL of its file: a WAV of silence as long as the text takes to say, the small MP4 of
 * data/digital, or the photo it was sent (inline, or from the S3 stand-in's folder under the key its
 * bucket answer lets the client make). The parts "decrypt" and "sign" are not checked: they are
 * encrypted with a public key whose private half exists nowhere.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The AI service's calls: service ids, bucket answers, the three jobs, their polls and files.
 */
final class AiServer implements HttpHandler {

    /** ErrorCode of the client: done, not yet done, a missing argument, anything else. */
    private static final int SUCCESS = 0;
    private static final int WAIT = 409;
    private static final int LOSE_ARG = 7100;
    private static final int OTHER_ERROR = 410;

    /** The bucket handed out with v4/getUuid; the S3 stand-in keeps it under aws.s3.root. */
    private static final String BUCKET = "standin-ai";
    /** Speech length per character of text, and the WAV's format: 16 kHz, mono, 16 bits. */
    private static final int MS_PER_CHAR = 80;
    private static final int RATE = 16000;

    /** A queued job's file, and how many polls it has answered. */
    private static final class Job {
        final byte[] file;
        final String name;
        int polls;

        Job(byte[] file, String name) {
            this.file = file;
            this.name = name;
        }
    }

    private final Map<String, Job> jobs = new HashMap<>();
    /** The S3 keys that bucket answers let a client make, newest first. */
    private final Deque<String> bucketKeys = new ArrayDeque<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        byte[] body = Http.body(exchange);
        if (path.startsWith("files/")) {
            Job job = jobs.get(path.substring(6, path.lastIndexOf('.')));
            if (job == null) {
                Http.status(exchange, 404);
            } else {
                Http.file(exchange, job.file, Files.probeContentType(new File(job.name).toPath()));
            }
        } else if (path.startsWith("v5/downLoad/")) {
            poll(exchange, path.substring(12));
        } else if (path.equals("v5/getUuid")) {
            bean(exchange, SUCCESS, UUID.randomUUID().toString(), null);
        } else if (path.equals("v4/getUuid")) {
            bucket(exchange, Http.form(body));
        } else if (path.equals("v5/texttovoice")) {
            byte[] content = Http.multipart(exchange, body).get("content");
            queue(exchange, content == null ? null : silence(new String(content, StandardCharsets.UTF_8)), "wav");
        } else if (path.equals("v3/adiodriven")) {
            Map<String, byte[]> parts = Http.multipart(exchange, body);
            boolean complete = filled(parts.get("imagefile")) && filled(parts.get("audiofile"));
            queue(exchange, complete ? Files.readAllBytes(new File(Http.DATA, "digital/talking.mp4").toPath()) : null,
                    "mp4");
        } else if (path.equals("v3/imagetoimage")) {
            Map<String, byte[]> parts = Http.multipart(exchange, body);
            queue(exchange, filled(parts.get("head_img")) ? parts.get("head_img") : fromBucket(parts), "jpg");
        } else {
            Http.status(exchange, 404);
        }
    }

    private static boolean filled(byte[] part) {
        return part != null && part.length > 0;
    }

    /** Queues a job whose file is {@code file} under a new key, or answers a missing argument when there is none. */
    private void queue(HttpExchange exchange, byte[] file, String extension) throws IOException {
        if (file == null) {
            bean(exchange, LOSE_ARG, "", null);
            return;
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        jobs.put(key, new Job(file, key + "." + extension));
        bean(exchange, SUCCESS, key, null);
    }

    private void poll(HttpExchange exchange, String key) throws IOException {
        Job job = jobs.get(key);
        if (job == null) {
            bean(exchange, OTHER_ERROR, "", null);
        } else if (job.polls++ == 0) {
            bean(exchange, WAIT, "", null);
        } else {
            bean(exchange, SUCCESS, Http.base(exchange) + "files/" + job.name, null);
        }
    }

    /**
     * A bucket answer: the client names its upload functionTag/appId/<first 32 hex digits of
     * SHA-256(currentTime + data)>.webp, so the same key is kept here.
     */
    private void bucket(HttpExchange exchange, Map<String, String> form) throws IOException {
        String uuid = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((now + uuid).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            bucketKeys.push(form.get("functionTag") + "/" + form.get("appId") + "/" + hex.substring(0, 32) + ".webp");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        bean(exchange, SUCCESS, uuid, "{\"isEnable\":true,\"bucketType\":\"1\",\"accessKey\":\"standin\","
                + "\"secretKey\":\"standin\",\"bucketName\":\"" + BUCKET + "\",\"region\":\"local\"}", now);
    }

    /** The newest upload of the app under a key a bucket answer gave it, or null. */
    private byte[] fromBucket(Map<String, byte[]> parts) throws IOException {
        String appId = parts.containsKey("appId") ? new String(parts.get("appId"), StandardCharsets.UTF_8) : "";
        // the S3 stand-in's folder: aws.s3.root, else <java.io.tmpdir>/s3
        File root = new File(System.getProperty("aws.s3.root",
                new File(System.getProperty("java.io.tmpdir"), "s3").getPath()));
        for (String key : bucketKeys) {
            File upload = new File(root, BUCKET + "/" + key);
            if (key.contains("/" + appId + "/") && upload.isFile()) {
                return Files.readAllBytes(upload.toPath());
            }
        }
        return null;
    }

    /** A WAV of silence as long as the SSML's text takes to say. */
    private static byte[] silence(String ssml) {
        String text = ssml.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        if (text.isEmpty()) {
            return null;
        }
        int samples = RATE * MS_PER_CHAR / 1000 * text.length();
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        return wav.array();
    }

    /** The client's AIServiceBean: code, currentTime, data, message, success and, for a bucket, other. */
    private static void bean(HttpExchange exchange, int code, String data, String other) throws IOException {
        bean(exchange, code, data, other, System.currentTimeMillis());
    }

    private static void bean(HttpExchange exchange, int code, String data, String other, long now) throws IOException {
        Http.json(exchange, "{\"code\":" + code + ",\"currentTime\":" + now + ",\"data\":" + Http.quote(data)
                + ",\"message\":" + Http.quote(code == SUCCESS ? "success" : code == WAIT ? "not yet done" : "failed")
                + ",\"success\":" + (code == SUCCESS) + (other != null ? ",\"other\":" + other : "") + "}");
    }
}
