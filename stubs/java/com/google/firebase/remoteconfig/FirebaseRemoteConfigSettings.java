// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the minimum fetch interval is
// ignored, since the stand-in reads its properties file on every fetch.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
