/*
 * Describes a feature stored as a Room row in the "features" table and handled by kotlinx
 * serialization, with the Converters class handling the column types. getTranslated builds a
 * language-specific copy from languageMap. formattedName depends on isCustom to choose its suffix.
 * The Icons companion maps a feature id to a drawable resource on its own, without needing an
 * instance.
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
@Entity(tableName = "features")
@TypeConverters(Converters::class)
data class Feature(
    @PrimaryKey
    val id: Int,
    val name: String? = null,
    val description: String? = null,
    val descriptionLegal: String? = null,
    var languageMap: Map<String, Translation>? = null
) {
    /**
     * Non-custom features get " *" appended, and custom ones are returned unchanged; a null name
     * still concatenates, giving "null *".
     */
    val formattedName: String
        get() = name + if (isCustom()) "" else " *"

    /**
     * The cut-off is fixed: id 12 is not custom, while id 13 is.
     */
    fun isCustom(): Boolean {
        return id > 12
    }

    /**
     * For "en", this same instance is returned. Any other language yields a new Feature whose text
     * fields are empty strings, not null, when the language or field is absent.
     */
    fun getTranslated(language: String): Feature {
        return if (language != "en") {
            val nameTranslated = languageMap?.get(language)?.name ?: ""
            val descTranslated = languageMap?.get(language)?.description ?: ""
            val descLegalTranslated = languageMap?.get(language)?.descriptionLegal ?: ""
            Feature(id, nameTranslated, descTranslated, descLegalTranslated, languageMap)
        } else this
    }

    /**
     * Compares all five fields and stays consistent with hashCode, which hashes the same fields.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Feature) return false
        return EqualsBuilder()
            .append(id, other.id)
            .append(name, other.name)
            .append(description, other.description)
            .append(descriptionLegal, other.descriptionLegal)
            .append(languageMap, other.languageMap)
            .isEquals
    }

    override fun hashCode(): Int {
        return HashCodeBuilder()
            .append(id)
            .append(name)
            .append(description)
            .append(descriptionLegal)
            .append(languageMap)
            .toHashCode()
    }

    override fun toString(): String {
        return ToStringBuilder(this)
            .append("id", id)
            .append("name", name)
            .append("description", description)
            .append("descriptionLegal", descriptionLegal)
            .append("languageMap", languageMap)
            .toString()
    }

    companion object Icons {
        private val icons = mapOf(
            1 to R.drawable.ic_28,
            2 to R.drawable.ic_29,
            3 to R.drawable.ic_30,
            25 to R.drawable.ic_70,
            26 to R.drawable.ic_10,
            27 to R.drawable.ic_72,
            28 to R.drawable.ic_71,
            29 to R.drawable.ic_74,
            30 to R.drawable.ic_73,
        )
        /**
         * Ids missing from the map, such as 4, return 0.
         */
        fun getIconById(id : Int) : Int{
            return icons[id]?:0
        }
    }
}
