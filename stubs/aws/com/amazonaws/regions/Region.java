/*
 * Stand-in for the AWS Android SDK (aws-android-sdk-core / aws-android-sdk-s3), which is not served
 * and talks to a remote service. Objects are "uploaded" to a local folder instead: the root is the
 * Java system property aws.s3.root (default <java.io.tmpdir>/s3); an object is stored as
 * <root>/<bucket>/<key>, and its URL is a file: URL of that stored file.
 * Only the members the app calls.
 */
package com.amazonaws.regions;

/**
 * A region named by its id (for example "us-east-1").
 */
public final class Region {

    private final String name;

    private Region(String name) {
        this.name = name;
    }

    /** Returns the region with the given id, or null when no id is given. */
    public static Region getRegion(String regionName) {
        if (regionName == null || regionName.isEmpty()) {
            return null;
        }
        return new Region(regionName);
    }

    @Override
    public String toString() {
        return name;
    }
}
