// Stand-in for the selmemex consent SDK's UI events (the SDK core is not in the project).
package com.selmemex.mobilesdk.event

enum class UiEvent {
    ACCEPT_ALL_BUTTON_CLICKED,
    DENY_ALL_BUTTON_CLICKED,
    SAVE_AND_EXIT_BUTTON_CLICKED,
    EXIT_BUTTON_CLICKED,
    USER_ACTION_COMPLETE
}
