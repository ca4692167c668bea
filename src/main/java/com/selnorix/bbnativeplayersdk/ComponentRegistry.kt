package com.selnorix.bbnativeplayersdk

import components.Component

class ComponentRegistry {
    companion object {
        /**
         * One shared registry; getInstance always returns this same object.
         */
        private val instance = ComponentRegistry()

        @JvmStatic
        fun getInstance(): ComponentRegistry {
            return instance
        }
    }

    private val handlers = mutableMapOf<String, Component>()

    fun removeEntry(identifier: String): Component? {
        // Unknown identifiers are ignored; the handler is passed to a_2.a before removal.
        if (handlers[identifier] != null) {
            android.support.v4.media.a_2.a(handlers[identifier])
            handlers.remove(identifier)
        }

        return null
    }
}
