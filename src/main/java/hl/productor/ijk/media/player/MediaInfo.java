package hl.productor.ijk.media.player;

/**
 * Media description of a prepared player: the decoder in use ("MediaCodec" for hardware) and the
 * media meta data.
 */
public class MediaInfo {
    public String mVideoDecoder;
    public IjkMediaMeta mMeta;
}
