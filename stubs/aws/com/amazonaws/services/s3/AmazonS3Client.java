/*
 * Stand-in for the AWS Android SDK (aws-android-sdk-core / aws-android-sdk-s3), which is not served
 * and talks to a remote service. Objects are "uploaded" to a local folder instead: the root is the
 * Java system property aws.s3.root (default <java.io.tmpdir>/s3); an object is stored as
 * <root>/<bucket>/<key>, and its URL is a file: URL of that stored file.
 * Only the members the app calls.
 */
package com.amazonaws.services.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Stores objects under the local folder named by the system property aws.s3.root.
 */
public class AmazonS3Client {

    /** System property naming the folder that holds the buckets. */
    public static final String ROOT_PROPERTY = "aws.s3.root";

    private final AWSCredentials credentials;
    private final Region region;

    public AmazonS3Client(AWSCredentials credentials, Region region) {
        if (credentials == null) {
            throw new IllegalArgumentException("Credentials cannot be null.");
        }
        if (region == null) {
            throw new IllegalArgumentException("Region cannot be null.");
        }
        this.credentials = credentials;
        this.region = region;
    }

    /** Copies the request's file to <root>/<bucket>/<key>, replacing an earlier object. */
    public void putObject(PutObjectRequest request) {
        File source = request.getFile();
        if (source == null || !source.isFile()) {
            throw new IllegalArgumentException("Unable to find file to upload: " + source);
        }
        Path target = objectPath(request.getBucketName(), request.getKey());
        try {
            Files.createDirectories(target.getParent());
            Files.copy(source.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException("Unable to store object " + request.getKey() + ": " + e.getMessage(), e);
        }
    }

    /** Returns the file: URL of <root>/<bucket>/<key>. */
    public URL getUrl(String bucketName, String key) {
        try {
            return objectPath(bucketName, key).toUri().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Path objectPath(String bucketName, String key) {
        if (bucketName == null || bucketName.isEmpty() || key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Bucket name and key must be given.");
        }
        String rootDir = System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "s3").getPath());
        Path root = new File(rootDir).toPath().toAbsolutePath().normalize();
        Path bucket = root.resolve(bucketName).normalize();
        Path object = bucket.resolve(key).normalize();
        if (!root.equals(bucket.getParent()) || !object.startsWith(bucket) || object.equals(bucket)) {
            throw new IllegalArgumentException("Bucket or key leaves the storage folder: " + bucketName + "/" + key);
        }
        return object;
    }
}
