package hl.productor.mediacodec18.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Asks the device's codecs whether they take a frame size.
 */
public class MediaCodecUtil {

    public static boolean isSizeEncodeSupport(String mime, int width, int height) {
        return isSizeSupport(mime, width, height, true);
    }

    public static boolean isSizeDecodeSupport(String mime, int width, int height) {
        return isSizeSupport(mime, width, height, false);
    }

    /** True when a codec of the direction handles mime at width x height (either orientation). */
    private static boolean isSizeSupport(String mime, int width, int height, boolean encoder) {
        try {
            MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            for (MediaCodecInfo info : infos) {
                if (info.isEncoder() != encoder) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mime)) {
                        continue;
                    }
                    MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                    if (caps != null && (caps.isSizeSupported(width, height) || caps.isSizeSupported(height, width))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
