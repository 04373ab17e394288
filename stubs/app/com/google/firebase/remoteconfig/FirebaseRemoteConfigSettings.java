/*
 * Stand-in for Firebase Remote Config's settings and their builder, with the members the app
 * calls. Developer mode only changes how often a real server may be asked; there is none here.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {

        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
