/*
 * Wraps Firebase Remote Config and Analytics in one shared instance. initFirebase must run first,
 * with an Activity as its context. Until then the config field is null and each getter returns a
 * hard-coded fallback; getShowAds returns 1 regardless when the test boolean resource is true.
 * After initFirebase, getters read the active config, which starts from the XML defaults and
 * changes once a fetch or a real-time update is activated.
 */
package com.telratia.lockapps.fingerprintlock.applock.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.telratia.lockapps.fingerprintlock.applock.R;

public class FirebaseHelper {

    private static FirebaseHelper instance;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Context context;

    public static FirebaseHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseHelper();
        }
        return instance;
    }


    public long getBackup(){
        if (mFirebaseRemoteConfig != null){
            return mFirebaseRemoteConfig.getLong("backup");
        }
        else {
            return 0;
        }
    }

    public String getBackupUrl(){
        if (mFirebaseRemoteConfig != null){
            return mFirebaseRemoteConfig.getString("backup_url");
        }
        else {
            return "/";
        }
    }

    /**
     * A true R.bool.test forces 1 without touching Remote Config; otherwise the remote "show_ads"
     * value is returned, or 0 before initFirebase.
     */
    public long getShowAds(Context context){
        if (context.getResources().getBoolean(R.bool.test))
        {
            return 1;
        }
        else {
            if (mFirebaseRemoteConfig != null){
                return mFirebaseRemoteConfig.getLong("show_ads");
            }
            else {
                return 0;
            }
        }
    }

    /**
     * Falls back to 1 rather than 0 before initialization, unlike the other long getters.
     */
    public long getVersionCode(){
        if (mFirebaseRemoteConfig != null){
            return mFirebaseRemoteConfig.getLong("version_code");
        }
        else {
            return 1;
        }
    }
    public long getVersionUp(){
        if (mFirebaseRemoteConfig != null){
            return mFirebaseRemoteConfig.getLong("version_up");
        }
        else {
            return 0;
        }
    }

    public void initFirebase(Context context) {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);


        mFirebaseRemoteConfig =  FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Defaults come from the remote_config_defaults XML, so keys read with those values before
        // any fetch has succeeded.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((Activity)context, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d("firebase_helper", "Config params updated: " + updated);
                            Log.d("firebase_helper", "Fetch and activate succeeded: ");
                        } else {
                            Log.d("firebase_helper", "Fetch failed: ");
                        }
                    }
                });

        // Real-time listener: the library reports the changed keys, and activate() then makes them
        // the values the getters return; without that call the update would stay fetched but
        // inactive.
        mFirebaseRemoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                Log.d("firebase_helper", "Updated keys: " + configUpdate.getUpdatedKeys());

                mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        Log.d("firebase_helper", "onComplete: ");
                    }
                });
            }

            @Override
            public void onError(FirebaseRemoteConfigException error) {
                Log.w("firebase_helper", "Config update error with code: " + error.getCode(), error);
            }
        });
    }
}
