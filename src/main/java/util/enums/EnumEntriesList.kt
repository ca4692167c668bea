package util.enums

import java.io.Serializable
import kotlin.collections.AbstractList

// Lookups go by ordinal, so an entry is found only if it sits at its own ordinal.
internal class EnumEntriesList<T : Enum<T>>(private val entries: Array<T>) :
    AbstractList<T>(), EnumEntries<T>, Serializable {

    /**
     * Presents an enum constant array as a read-only list backed by that array.
     */
    override val size: Int get() = entries.size

    /**
     * The explicit check reports both index and size in the exception message.
     */
    override fun get(index: Int): T {
        if (index < 0 || index >= entries.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${entries.size}")
        }
        return entries[index]
    }

    override fun contains(element: T): Boolean {
        val enumOrdinal = element.ordinal
        // Comparing identity at the element's ordinal takes constant time, with no scan.
        return entries.getOrNull(enumOrdinal) === element
    }

    override fun indexOf(element: T): Int {
        val enumOrdinal = element.ordinal
        return if (entries.getOrNull(enumOrdinal) === element) enumOrdinal else -1
    }

    /**
     * indexOf can only return the ordinal, so it is also the last index.
     */
    override fun lastIndexOf(element: T): Int {
        return indexOf(element)
    }
}
