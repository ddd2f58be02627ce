/*
 * Stand-in for the natives of hl.productor.aveditor.MediaSourceInfo (the engine's media probe): the
 * size, rotation and duration MediaProbe reads from the file's header.
 */
package standin.video;

import hl.productor.aveditor.MediaSourceInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The media probe's natives, over MediaProbe. */
@Implements(MediaSourceInfo.class)
public class ShadowMediaSourceInfo {

    /** A handle also for a file that can't be read (it probes as zeros), as the Java side expects. */
    @Implementation
    protected long nCreate(String fileName, boolean innerDecoder) {
        VideoEngine.Source source = new VideoEngine.Source();
        source.probe = MediaProbe.probe(fileName);
        return VideoEngine.add(source);
    }

    /** By the selector: 0/1 width/height, 2/3 as shown (turned by the rotation), 4 rotation, 7 µs. */
    @Implementation
    protected long nGetIntInfo(long ndk, int type) {
        MediaProbe probe = VideoEngine.get(ndk, VideoEngine.Source.class).probe;
        boolean turned = probe.rotation % 180 != 0;
        switch (type) {
            case 0:
                return probe.width;
            case 1:
                return probe.height;
            case 2:
                return turned ? probe.height : probe.width;
            case 3:
                return turned ? probe.width : probe.height;
            case 4:
                return probe.rotation;
            case 7:
                return probe.durationUs;
            default:
                return 0;
        }
    }

    @Implementation
    protected void nRelease(long ndk) {
        VideoEngine.remove(ndk);
    }
}
