/*
 * Stand-in for the APNG decoder library com.apng (not served by the package registry). A small
 * working APNG reader written here: it parses the PNG chunks (IHDR, acTL, fcTL, IDAT, fdAT, IEND),
 * re-wraps each frame's image data as a standalone PNG with fresh CRCs, and composites frames with
 * their dispose/blend ops. Only the members the app calls.
 */
package com.apng;

/**
 * The file is not a PNG, or is a PNG without animation.
 */
public class FormatNotSupportException extends Exception {

    public FormatNotSupportException(String message) {
        super(message);
    }
}
