/*
 * Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (firebase-config is
 * not served, and it fetches from Google's servers). The settings object the app builds; the
 * stand-in config fetches nothing, so the interval is only kept.
 */
package com.google.firebase.remoteconfig;

/** Remote Config settings: the minimum time between fetches. */
public class FirebaseRemoteConfigSettings {

    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return minimumFetchIntervalInSeconds;
    }

    /** Builds settings; the interval defaults to 12 hours. */
    public static class Builder {

        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        /** @throws IllegalArgumentException for a negative interval */
        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            if (duration < 0) {
                throw new IllegalArgumentException("minimum fetch interval must be >= 0: " + duration);
            }
            minimumFetchIntervalInSeconds = duration;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
