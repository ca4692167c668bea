/*
 * Describes a purpose record that Room stores in the purposes table and kotlinx.serialization can
 * encode. Its translations are kept in languageMap and stored through the Converters type
 * converters. Ids above 24 count as custom: they get a shifted idForTCString and no asterisk in
 * formattedName. getTranslated builds a copy whose text comes from languageMap, and the Icons
 * companion maps selected ids to drawable resources.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.database.Converters
import kotlinx.serialization.Serializable
import org.apache.commons.lang3.builder.EqualsBuilder
import org.apache.commons.lang3.builder.HashCodeBuilder
import org.apache.commons.lang3.builder.ToStringBuilder

@Serializable
@Entity(tableName = "purposes")
@TypeConverters(Converters::class)
data class Purpose(
    @PrimaryKey val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: Map<String, Translation>? = null
) {
    val idForTCString: Int
        get() {
            // For id 30 the result is 6, while ids of 24 or below pass through unchanged, so
            // custom ids are numbered again from 1.
            return if (id > 24) {
                id - 24
            } else {
                id
            }
        }

    val isCustom: Boolean
        get() {
            return id > 24
        }

    val formattedName: String
        get() {
            // Non-custom names get " *" appended, so "Store data" becomes "Store data *"; a null
            // name renders as "null" through the string template.
            val suffix = if (isCustom) "" else " *"
            return "$name$suffix"
        }

    fun getTranslated(language: String): Purpose {
        // English returns this same instance. Any other language yields a new Purpose whose texts
        // come from that language's Translation, with empty strings when the map or entry is
        // absent; id and languageMap are carried over.
        if (language == "en") return this
        return Purpose(
            id = this.id,
            name = languageMap?.get(language)?.name ?: "",
            description = languageMap?.get(language)?.description ?: "",
            descriptionLegal = languageMap?.get(language)?.descriptionLegal ?: "",
            languageMap = languageMap
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Purpose) return false
        // All five properties take part here and in hashCode, so equal objects also hash equally.
        return EqualsBuilder().append(id, other.id).append(name, other.name).append(description, other.description)
            .append(descriptionLegal, other.descriptionLegal).append(languageMap, other.languageMap).isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder().append(id).append(name).append(description).append(descriptionLegal).append(languageMap).toHashCode()
    }

    override fun toString(): String {
        return ToStringBuilder(this).append("id", id).append("name", name).append("description", description)
            .append("descriptionLegal", descriptionLegal).append("languageMap", languageMap).toString()
    }

    companion object Icons {
        private val icons = mapOf(
            1 to R.drawable.ic_16,
            2 to R.drawable.ic_17,
            3 to R.drawable.ic_18,
            4 to R.drawable.ic_19,
            5 to R.drawable.ic_20,
            6 to R.drawable.ic_21,
            7 to R.drawable.ic_22,
            8 to R.drawable.ic_23,
            9 to R.drawable.ic_24,
            10 to R.drawable.ic_25,
            25 to R.drawable.ic_70,
            26 to R.drawable.ic_10,
            27 to R.drawable.ic_72,
            28 to R.drawable.ic_71,
            29 to R.drawable.ic_74,
            30 to R.drawable.ic_73,
        )

        fun getIconById(id: Int): Int {
            // Ids without an entry, such as 11 through 24 or anything above 30, give 0 instead of
            // a resource.
            return icons[id] ?: 0
        }
    }
}
