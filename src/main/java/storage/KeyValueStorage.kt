package storage

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.jaldavia.app.JaldaViaApplication

/**
 * Key-value settings of the app; the consent platform writes its TCF keys to the same store.
 */
interface KeyValueStorage {
    fun getString(key: String): String?
    fun getInt(key: String, defaultValue: Int): Int
    fun putInt(key: String, value: Int)
}

private class SharedPreferencesStorage(private val prefs: SharedPreferences) : KeyValueStorage {
    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    override fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }
}

/**
 * The default shared preferences of the app.
 */
fun defaultKeyValueStorage(): KeyValueStorage =
    SharedPreferencesStorage(PreferenceManager.getDefaultSharedPreferences(JaldaViaApplication.getInstance()))

fun createKeyValueStorage(): KeyValueStorage = defaultKeyValueStorage()
