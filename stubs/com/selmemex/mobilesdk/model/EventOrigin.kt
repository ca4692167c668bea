// Stand-in for the selmemex consent SDK's event origin (the SDK core is not in the project).
package com.selmemex.mobilesdk.model

/**
 * Which part of the consent UI a choice came from.
 */
enum class EventOrigin {
    MANAGER
}
