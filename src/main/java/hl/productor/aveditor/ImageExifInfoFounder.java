/*
 * Opens the EXIF metadata of an image, given either a content path (read through
 * ScopedStorageURI's file descriptor) or a file path. Exposes the image's width, height and
 * rotation. An IOException leaves exif null, and every getter then returns 0.
 */
package hl.productor.aveditor;

import androidx.exifinterface.media.ExifInterface;

import hl.productor.aveditor.ffmpeg.ScopedStorageURI;
import hl.productor.aveditor.utils.MediaUtils;

import java.io.IOException;

public class ImageExifInfoFounder {
    private ExifInterface exif = null;
    public ImageExifInfoFounder(String path) {
        ScopedStorageURI scopedStorageURI = null;
        try {
            if (MediaUtils.isContentPath(path)) {
                scopedStorageURI = new ScopedStorageURI(path, 0, 1);
                exif = new ExifInterface(scopedStorageURI.getAfd().getFileDescriptor());
            } else {
                exif = new ExifInterface(path);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Released on both success and failure, after ExifInterface has been built from its
            // descriptor.
            if(scopedStorageURI != null) {
                scopedStorageURI.release();
            }
        }
    }

    public int getWidth() {
        return exif != null ? exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0) : 0;
    }

    public int getHeight() {
        return exif != null ? exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0) : 0;
    }

    /**
     * Only the three rotate orientations map to degrees; normal, missing, flipped or transposed
     * orientations give 0.
     */
    public int getOrientation() {
        return exif != null ? exifToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) : 0;
    }

    private static int exifToDegrees(int exifOrientation) {
        int degrees = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        return degrees;
    }
}
