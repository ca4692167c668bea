/*
 * Keeps one shared registry, returned by getInstance, that maps string identifiers to Component
 * handlers so a handler can be released and dropped by its identifier.
 */
package com.selnorix.bbnativeplayersdk

import components.Component

class ComponentRegistry {
    companion object {
        private val instance = ComponentRegistry()

        @JvmStatic
        fun getInstance(): ComponentRegistry {
            return instance
        }
    }

    /**
     * One handler per identifier; a later put under the same key would replace it.
     */
    private val handlers = mutableMapOf<String, Component>()

    fun removeEntry(identifier: String): Component? {
        // Unknown identifiers are ignored; the handler is released before removal.
        if (handlers[identifier] != null) {
            handlers[identifier]?.release()
            handlers.remove(identifier)
        }

        return null
    }
}
