/*
 * Stand-in for the video engine's native core (libaveditor and its six sibling libraries), in
 * plain Java, for the Robolectric shadows beside it. The objects the Java layer holds by handle
 * (timeline contexts, timelines, tracks, clips, effect managers, effects, live windows, probes) are
 * kept in a small model under fresh non-zero ids. Clips lie end to end on their track with their
 * trim and speed, and a timeline lasts as long as its longest track. A context's clock plays the
 * timeline in real time and reports its position and end. An export writes the source clip's file
 * to the export path (no frame is rendered or encoded) and reports its progress and end.
 */
package standin.video;

import hl.productor.aveditor.AmEventReporter;
import hl.productor.aveditor.TimelineContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The engine's objects by handle, its clock and its export; the shadows call in here. */
final class VideoEngine {
    /** Context states as nGetState reports them; the Java side treats 2 as exporting. */
    static final int IDLE = 0;
    static final int PLAYING = 1;
    static final int EXPORTING = 2;

    private static final Map<Long, Node> nodes = new HashMap<>();
    private static long lastId = 0;

    private VideoEngine() {
    }

    /** Anything held by a handle. */
    static class Node {
        long id;
    }

    /** A timeline context: its timeline, the preview clock and the export. */
    static final class Context extends Node {
        Object weak;
        Timeline timeline;
        int state = IDLE;
        /** Counts plays and seeks; an end of play belongs to one of them. */
        int period;
        /** The play position (µs) while stopped; where the play started while playing. */
        long pts;
        long startedAtMs;
        volatile boolean abort;
    }

    static final class Timeline extends Node {
        final List<Track> video = new ArrayList<>();
        final List<Track> audio = new ArrayList<>();
        /** Effect managers by their kind (audio or video, effect or sticker). */
        final Map<String, Manager> managers = new HashMap<>();
    }

    static final class Track extends Node {
        final List<Clip> clips = new ArrayList<>();
    }

    static final class Clip extends Node {
        Track track;
        String path;
        MediaProbe probe;
        long trimIn;
        long trimOut;
        long minDuration;
        double speed = 1;
        /** The clip's place on the track when set (an audio clip's), else -1: after the clip before. */
        long trackIn = -1;
        long trackOut = -1;
        final Map<String, Effect> bound = new HashMap<>();
    }

    /** An effect manager: its effects in numbered queues. */
    static final class Manager extends Node {
        final Map<Integer, List<Effect>> queues = new HashMap<>();
    }

    static final class Effect extends Node {
        List<Effect> queue;
        /** Values by key, each by time in ms; -1 is the value without a keyframe. */
        final Map<String, TreeMap<Long, Object>> values = new HashMap<>();
        long inPoint;
        long outPoint;
    }

    /** A live window or a probe: only its handle and what the probe found. */
    static final class Source extends Node {
        MediaProbe probe;
    }

    static synchronized long add(Node node) {
        node.id = ++lastId;
        nodes.put(node.id, node);
        return node.id;
    }

    /** The node under a handle, or null when the handle is 0, released or of another kind. */
    static synchronized <T extends Node> T get(long id, Class<T> type) {
        Node node = nodes.get(id);
        return type.isInstance(node) ? type.cast(node) : null;
    }

    static synchronized void remove(long id) {
        nodes.remove(id);
    }

    // ---- timeline model ----

    static synchronized long duration(Timeline timeline) {
        long duration = 0;
        for (Track track : timeline.video) {
            duration = Math.max(duration, end(track));
        }
        for (Track track : timeline.audio) {
            duration = Math.max(duration, end(track));
        }
        return duration;
    }

    static synchronized long end(Track track) {
        long end = 0;
        for (Clip clip : track.clips) {
            end = Math.max(end, clipOut(clip));
        }
        return end;
    }

    /** Where the clip starts on its track (µs): its set place, else the end of the clip before. */
    static synchronized long clipIn(Clip clip) {
        if (clip.trackIn >= 0) {
            return clip.trackIn;
        }
        int index = clip.track.clips.indexOf(clip);
        return index <= 0 ? 0 : clipOut(clip.track.clips.get(index - 1));
    }

    static synchronized long clipOut(Clip clip) {
        return clip.trackOut >= 0 ? clip.trackOut : clipIn(clip) + length(clip);
    }

    /** The trimmed source over the speed (an image has no length of its own), at least the minimum. */
    static long length(Clip clip) {
        long out = clip.trimOut > clip.trimIn ? clip.trimOut : clip.probe.durationUs;
        long trimmed = clip.probe.image ? 0 : Math.max(0, out - clip.trimIn);
        long played = (long) (trimmed / (clip.speed > 0 ? clip.speed : 1));
        return Math.max(played, clip.minDuration);
    }

    static synchronized long appendClip(Track track, String path) {
        Clip clip = new Clip();
        clip.track = track;
        clip.path = path;
        clip.probe = MediaProbe.probe(path);
        track.clips.add(clip);
        return add(clip);
    }

    static synchronized Manager manager(Map<String, Manager> managers, String kind) {
        Manager manager = managers.get(kind);
        if (manager == null) {
            manager = new Manager();
            add(manager);
            managers.put(kind, manager);
        }
        return manager;
    }

    static synchronized long appendEffect(Manager manager, int queue) {
        Effect effect = new Effect();
        effect.queue = manager.queues.computeIfAbsent(queue, q -> new ArrayList<>());
        effect.queue.add(effect);
        return add(effect);
    }

    // ---- effect values ----

    static synchronized void set(Effect effect, String key, Object value, long ms) {
        effect.values.computeIfAbsent(key, k -> new TreeMap<>()).put(ms < 0 ? -1 : ms, value);
    }

    /** The value at ms: the last keyframe up to it, else the value without a keyframe. */
    static synchronized Object value(Effect effect, String key, long ms) {
        TreeMap<Long, Object> byTime = effect.values.get(key);
        if (byTime == null || byTime.isEmpty()) {
            return null;
        }
        Map.Entry<Long, Object> at = byTime.floorEntry(ms < 0 ? -1 : ms);
        return at != null ? at.getValue() : byTime.firstEntry().getValue();
    }

    /** Drops the keyframes of a key; its value without a keyframe stays. */
    static synchronized boolean removeKeyframes(Effect effect, String key) {
        TreeMap<Long, Object> byTime = effect.values.get(key);
        if (byTime == null) {
            return false;
        }
        byTime.tailMap(0L).clear();
        return true;
    }

    // ---- clock ----

    static synchronized long playPts(Context context) {
        if (context.state != PLAYING) {
            return context.pts;
        }
        long pts = context.pts + (System.currentTimeMillis() - context.startedAtMs) * 1000;
        return Math.min(pts, duration(context.timeline));
    }

    static synchronized void play(Context context) {
        if (context.state != IDLE) {
            return;
        }
        // a play from the end starts over
        if (context.pts >= duration(context.timeline)) {
            context.pts = 0;
        }
        context.state = PLAYING;
        context.startedAtMs = System.currentTimeMillis();
        int period = ++context.period;
        Thread clock = new Thread(() -> tick(context, period), "standin-clock");
        clock.setDaemon(true);
        clock.start();
    }

    static synchronized void pause(Context context) {
        if (context.state == PLAYING) {
            context.pts = playPts(context);
            context.state = IDLE;
        }
    }

    static synchronized void seek(Context context, long pts) {
        boolean playing = context.state == PLAYING;
        pause(context);
        context.pts = Math.max(0, Math.min(pts, duration(context.timeline)));
        context.period++;
        if (playing) {
            play(context);
        }
    }

    /** While the play of this period lasts: the position every 40 ms, then the end of play. */
    private static void tick(Context context, int period) {
        while (true) {
            long pts;
            long total;
            boolean end;
            synchronized (VideoEngine.class) {
                if (context.state != PLAYING || context.period != period) {
                    return;
                }
                pts = playPts(context);
                total = duration(context.timeline);
                end = pts >= total;
                if (end) {
                    context.pts = total;
                    context.state = IDLE;
                }
            }
            post(context, 0, pts, total);
            if (end) {
                post(context, "endTlPlay", String.valueOf(period));
                return;
            }
            sleep(40);
        }
    }

    // ---- export ----

    /**
     * Starts the export on its own thread: progress in ten steps of the timeline's length, the
     * first video clip's file copied to the settings' path, then the muxer's end while the state
     * still says exporting, then idle. An abort (nStop) ends it where it is.
     */
    static synchronized void export(Context context, TimelineContext.ExportSettings settings) {
        if (context.state == EXPORTING) {
            return;
        }
        pause(context);
        context.state = EXPORTING;
        context.abort = false;
        long total = duration(context.timeline);
        String source = null;
        for (Track track : context.timeline.video) {
            if (source == null && !track.clips.isEmpty()) {
                source = track.clips.get(0).path;
            }
        }
        String from = source;
        Thread job = new Thread(() -> {
            for (int step = 1; step <= 10 && !context.abort; step++) {
                sleep(20);
                post(context, 1, total * step / 10, total);
            }
            if (context.abort) {
                return;
            }
            try {
                Files.copy(new File(from).toPath(), new File(settings.path).toPath(), StandardCopyOption.REPLACE_EXISTING);
                post(context, "notify", "AVMuxerEnd");
            } catch (IOException | RuntimeException e) {
                post(context, "error", "AVMuxer: " + e);
            }
            synchronized (VideoEngine.class) {
                if (context.state == EXPORTING) {
                    context.state = IDLE;
                }
            }
        }, "standin-export");
        job.setDaemon(true);
        job.start();
    }

    static synchronized void stop(Context context) {
        context.abort = true;
        pause(context);
        context.state = IDLE;
    }

    // ---- events, through the Java layer's own reporter with the weak reference it gave ----

    private static void post(Context context, int what, long arg1, long arg2) {
        call("postTwoArgEvent", new Class<?>[]{Object.class, int.class, long.class, long.class},
                context.weak, what, arg1, arg2);
    }

    private static void post(Context context, String property, String value) {
        call("postEvent", new Class<?>[]{Object.class, String.class, String.class}, context.weak, property, value);
    }

    private static void call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = AmEventReporter.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
