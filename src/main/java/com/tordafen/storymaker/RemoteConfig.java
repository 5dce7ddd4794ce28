/*
 * Sets up the shared Remote Config instance and exposes it statically. Each construction applies a
 * one-hour minimum fetch interval and the XML defaults, then starts a fetch-and-activate whose
 * result is only logged. Until that completes, reads see defaults or earlier activated values, and
 * getRemoteConfig returns null if no instance was ever constructed.
 */
package com.tordafen.storymaker;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfig {
    public static FirebaseRemoteConfig firebaseRemoteConfig;
    private static Context context;

    public RemoteConfig(Context activityContext) {
        // The application context, since a static field would keep an activity alive.
        context = activityContext.getApplicationContext();
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 3600 seconds: fetches within an hour of the last one are served from cache.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.defaults_remote_config);

        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                Log.i("COMPLETEEE", "COMPLETEEE");
            }
        });
    }

    public static FirebaseRemoteConfig getRemoteConfig() {
        return firebaseRemoteConfig;
    }
}
