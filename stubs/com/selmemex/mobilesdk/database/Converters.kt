// Stand-in for the selmemex consent SDK's Room type converters (the SDK core is not in the project).
package com.selmemex.mobilesdk.database

import androidx.room.TypeConverter
import com.selmemex.mobilesdk.model.Translation
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Stores a translation map as a JSON column.
 */
class Converters {
    @TypeConverter
    fun fromLanguageMap(value: Map<String, Translation>?): String? = value?.let { Json.encodeToString(it) }

    @TypeConverter
    fun toLanguageMap(value: String?): Map<String, Translation>? =
        value?.let { Json.decodeFromString<Map<String, Translation>>(it) }
}
