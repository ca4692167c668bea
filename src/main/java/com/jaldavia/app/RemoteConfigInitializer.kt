/*
 * Applies the Firebase Remote Config fetch settings, then starts a fetch-and-activate without
 * waiting for either task to finish.
 */
package com.jaldavia.app

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings

object RemoteConfigInitializer {
    fun fetchRemoteConfig() {
        with(Firebase.remoteConfig) {
            val configSettings = remoteConfigSettings {
                // That is 7200 seconds; a fetch sooner than this reuses the cached values.
                minimumFetchIntervalInSeconds = 2 * 60 * 60 // 2 hours
            }
            setConfigSettingsAsync(configSettings)
            fetchAndActivate()
        }
    }
}
