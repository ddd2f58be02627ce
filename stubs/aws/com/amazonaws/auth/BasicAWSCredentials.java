/*
 * Stand-in for the AWS Android SDK (aws-android-sdk-core / aws-android-sdk-s3), which is not served
 * and talks to a remote service. Objects are "uploaded" to a local folder instead: the root is the
 * Java system property aws.s3.root (default <java.io.tmpdir>/s3); an object is stored as
 * <root>/<bucket>/<key>, and its URL is a file: URL of that stored file.
 * Only the members the app calls.
 */
package com.amazonaws.auth;

/**
 * Credentials held as the two strings they were made from.
 */
public class BasicAWSCredentials implements AWSCredentials {

    private final String accessKey;
    private final String secretKey;

    public BasicAWSCredentials(String accessKey, String secretKey) {
        if (accessKey == null) {
            throw new IllegalArgumentException("Access key cannot be null.");
        }
        if (secretKey == null) {
            throw new IllegalArgumentException("Secret key cannot be null.");
        }
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    @Override
    public String getAWSAccessKeyId() {
        return accessKey;
    }

    @Override
    public String getAWSSecretKey() {
        return secretKey;
    }
}
