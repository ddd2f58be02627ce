/*
 * Describes a job that mixes tracks of AVClipItem audio into one output file, with a given sample
 * rate, channel count and bit rate. Tracks are added whole with addAudioTrack. normalWaveProtect
 * checks the case of exactly one track: it packs that track's clips into lanes where no two clips
 * overlap by more than a small jitter. If one lane holds them all and no clip's volume is above
 * 1.0, wave protection is turned off.
 */
package hl.productor.aveditor.ffmpeg;

import java.util.ArrayList;

public class AudioMergeTaskDescriptor {
    private String mergeFile = null;
    private long mergeDurationMs = 0;
    private boolean mergeWaveProtect = true;
    private String tmpFileDir = null;
    private long bitRate = 0;
    private int sampleRate = 0;
    private int channels = 0;
    private ArrayList<ArrayList<AVClipItem>> audioTracks = new ArrayList<>();

    /**
     * Set to half the default fade, so clips whose edges overlap by up to this much still count as
     * not overlapping.
     */
    public static final long CrossJitterMs = AVProperties.kDefaultFadeDurationMs / 2;

    public AudioMergeTaskDescriptor(String mergeFile, long mergeDurationMs, String cache_dir) {
        this.mergeFile = ScopedStorageURI.wrapperPathForJNI(mergeFile, true);
        this.mergeDurationMs = mergeDurationMs;
        this.tmpFileDir = cache_dir;
    }

    public AudioMergeTaskDescriptor setAudioOutputQuality(int sampleRate, int channels, long bitRate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
        return this;
    }

    public AudioMergeTaskDescriptor setMergeWaveProtect(boolean waveProtect) {
        this.mergeWaveProtect = waveProtect;
        return this;
    }

    public AudioMergeTaskDescriptor addAudioTrack(ArrayList<AVClipItem> audioTrack) {
        if (audioTrack != null) {
            audioTracks.add(audioTrack);
        }
        return this;
    }

    public String getMergeFile() {
        return mergeFile;
    }

    public long getMergeDurationMs() {
        return mergeDurationMs;
    }

    /**
     * Shrinks clipItem by CrossJitterMs at each end and returns false if the result intersects any
     * clip already in the lane. For example, take a lane clip at 0–5000 and a new clip at
     * 4900–9000: the new clip fits only when 5000 > 4900 + CrossJitterMs is false, that is when
     * the jitter is at least 100.
     */
    private static boolean canHold(ArrayList<AVClipItem> items, AVClipItem clipItem) {
        for (AVClipItem item : items) {
            if (item.getEndTimeMs() > (clipItem.getStartTimeMs() + CrossJitterMs) &&
                    item.getStartTimeMs() < (clipItem.getEndTimeMs() - CrossJitterMs)) {
                return false;
            }
        }
        return true;
    }

    /**
     * First-fit packing: each clip goes into the first lane that canHold it, otherwise into a new
     * lane. The result depends on input order, and empty input gives no lanes.
     */
    private ArrayList<ArrayList<AVClipItem>> split(ArrayList<AVClipItem> array) {
        ArrayList<ArrayList<AVClipItem>> audioTracks = new ArrayList<>();
        for (AVClipItem item : array) {
            ArrayList<AVClipItem> holder = null;
            for (ArrayList<AVClipItem> items : audioTracks) {
                if (canHold(items, item)) {
                    holder = items;
                    break;
                }
            }
            if (holder != null) {
                holder.add(item);
            } else {
                ArrayList<AVClipItem> holdItem = new ArrayList<>();
                holdItem.add(item);
                audioTracks.add(holdItem);
            }
        }
        return audioTracks;
    }

    /**
     * Returns true when every volume is at most 1.0, with exactly 1.0 passing; an empty list also
     * gives true.
     */
    private boolean allVolumeLessThanOne(ArrayList<AVClipItem> items) {
        for (AVClipItem item : items) {
            if (item.getVolume() > 1.0f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Acts only when exactly one track was added; with no tracks or several, mergeWaveProtect
     * keeps its current value.
     */
    public AudioMergeTaskDescriptor normalWaveProtect() {
        if (audioTracks.size() == 1) {
            ArrayList<ArrayList<AVClipItem>> tracks_holders = split(audioTracks.get(0));
            if (tracks_holders.size() == 1 && allVolumeLessThanOne(audioTracks.get(0))) {
                mergeWaveProtect = false;
            }
        }
        return this;
    }
}
