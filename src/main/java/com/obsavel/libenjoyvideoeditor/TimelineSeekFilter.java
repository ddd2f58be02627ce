/*
 * Rejects a seek when its target lies within 100 ms (100000 µs) of the last accepted target and it
 * arrives within 100 ms of it; each accepted seek becomes the new reference.
 */
package com.obsavel.libenjoyvideoeditor;

/**
 * 过滤100毫秒内且位置相差不足100毫秒的重复seek
 */
public class TimelineSeekFilter {

    private long recentSeekPointUs = 0;
    private long recentSeekEventTimeMs = 0;

    boolean couldSeek(long seekPointUs) {

        long seekEventTimeMs = System.currentTimeMillis();

        if (Math.abs(recentSeekPointUs - seekPointUs) < 100 * 1000
            && Math.abs(recentSeekEventTimeMs - seekEventTimeMs) <= 100) {
            return false;
        }

        recentSeekPointUs = seekPointUs;
        recentSeekEventTimeMs = seekEventTimeMs;

        return true;
    }
}
