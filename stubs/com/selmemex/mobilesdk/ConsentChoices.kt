// Stand-in for the selmemex consent SDK's error code (the SDK core is not in the project).
package com.selmemex.mobilesdk

/**
 * Why the consent SDK could not load or store a choice.
 */
enum class ConsentChoices {
    /** No context yet: the privacy manager was never opened, so there is nowhere to store. */
    NOT_INITIALIZED
}
