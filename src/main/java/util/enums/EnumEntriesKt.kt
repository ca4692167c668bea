package util.enums

/**
 * Builds the entries list directly on the given array.
 */
public fun <E : Enum<E>> enumEntries(entries: Array<E>): EnumEntries<E> = EnumEntriesList(entries)
