package hl.productor.fxlib;

/**
 * Kind of a clip's source: a video file or a still image.
 */
public enum MediaType {
    Video,
    Image
}
