// Stand-in for the Firebase entry point of the Kotlin extensions (Firebase.remoteConfig).
package com.google.firebase

object Firebase
