// Stand-in for the selmemex consent SDK's UI event listener (the SDK core is not in the project).
package com.selmemex.mobilesdk.event

import com.selmemex.mobilesdk.ConsentChoices

/**
 * Registered with ConsentManager.addUiEventListener; told of every tracked event and of every
 * choice that could not be stored.
 */
interface UiEventListener {
    fun onEvent(event: UiEvent)

    fun onError(error: ConsentChoices)
}
