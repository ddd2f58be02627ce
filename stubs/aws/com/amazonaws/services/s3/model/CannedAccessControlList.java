/*
 * Stand-in for the AWS Android SDK (aws-android-sdk-core / aws-android-sdk-s3), which is not served
 * and talks to a remote service. Objects are "uploaded" to a local folder instead: the root is the
 * Java system property aws.s3.root (default <java.io.tmpdir>/s3); an object is stored as
 * <root>/<bucket>/<key>, and its URL is a file: URL of that stored file.
 * Only the members the app calls.
 */
package com.amazonaws.services.s3.model;

/**
 * Predefined access settings for an uploaded object.
 */
public enum CannedAccessControlList {
    PublicRead
}
