/*
 * Stand-in for the AWS Android SDK (aws-android-sdk-core / aws-android-sdk-s3), which is not served
 * and talks to a remote service. Objects are "uploaded" to a local folder instead: the root is the
 * Java system property aws.s3.root (default <java.io.tmpdir>/s3); an object is stored as
 * <root>/<bucket>/<key>, and its URL is a file: URL of that stored file.
 * Only the members the app calls.
 */
package com.amazonaws.services.s3.model;

import java.io.File;

/**
 * Asks to store a file under a key in a bucket.
 */
public class PutObjectRequest {

    private final String bucketName;
    private final String key;
    private final File file;
    private CannedAccessControlList cannedAcl;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    public CannedAccessControlList getCannedAcl() {
        return cannedAcl;
    }

    public void setCannedAcl(CannedAccessControlList cannedAcl) {
        this.cannedAcl = cannedAcl;
    }
}
