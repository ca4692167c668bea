/*
 * Marks a read-only list holding one enum type's constants.
 */
package util.enums

public sealed interface EnumEntries<E: Enum<E>> : List<E> {}
