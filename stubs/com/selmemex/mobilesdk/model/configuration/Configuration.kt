// Stand-in for the selmemex consent SDK's configuration models (the SDK core is not in the
// project). Every field is optional; a new Configuration() is the built-in default.
package com.selmemex.mobilesdk.model.configuration

data class Configuration(
    val uiConfig: UiConfigTypes? = UiConfigTypes(),
    val displayNotice: Boolean? = true,
    /** Texts of the consent screens by language code. */
    val localization: Map<String, LangLocalization> = mapOf("en" to LangLocalization())
)

/**
 * The palettes for dark and normal mode (missing colours get the screen's defaults) and the
 * settings that hold in both.
 */
data class UiConfigTypes(
    val darkMode: UiConfig? = UiConfig(),
    val normalMode: UiConfig? = UiConfig(),
    val globalUiConfig: GlobalUIConfig? = GlobalUIConfig()
)

data class UiConfig(
    val darkMode: Boolean? = null,
    val backgroundColor: String? = null,
    val headerColor: String? = null,
    val tabTitleFontColor: String? = null,
    val paragraphFontColor: String? = null,
    val accentFontColor: String? = null,
    val navigationLinkFontColor: String? = null,
    val acceptButton: ButtonConfig? = null,
    val saveAndExitButton: ButtonConfig? = null,
    val denyButton: ButtonConfig? = null,
    val manageSettingsBtn: ButtonConfig? = null,
    val headerLogoUrl: String? = null,
    val headerTitle: String? = null,
    val secondaryBackgroundColor: String? = null
)

/**
 * A null setting leaves the choice to the screen that reads it.
 */
data class GlobalUIConfig(
    val rejectAllFirstLayerVisibility: Boolean? = null,
    val rejectAllSecondLayerVisibility: Boolean? = null,
    val backToNoticeVisibility: Boolean? = null,
    val headerShowLogo: Boolean? = null,
    val closeDialogEnabledOnNotice: Boolean? = null,
    val closeDialogEnabledOnManager: Boolean? = null,
    val acceptAllDialogEnabled: Boolean? = null,
    val denyAllDialogEnabled: Boolean? = null,
    val saveAndExitDialogEnabled: Boolean? = null,
    val androidCustomFont: CustomFontConfiguration? = null
)

/**
 * Font family names (as Typeface.create takes them).
 */
data class CustomFontConfiguration(
    val androidBoldFontName: String? = null,
    val androidSemiBoldFontName: String? = null,
    val androidRegularFontName: String? = null
)

/**
 * borderShape "rounded" rounds the corners; any other value leaves them square.
 */
data class ButtonConfig(
    val bgColor: String? = null,
    val strokeColor: String? = null,
    val borderShape: String? = null,
    val textColor: String? = null,
    val showShadow: Boolean? = null
) {
    /**
     * Filled accent buttons confirm a choice; outlined ones (on the page background) refuse or
     * lead on.
     */
    object DefaultButton {
        private const val ACCENT = "#ff8b00"

        fun getAcceptButton(darkMode: Boolean) = ButtonConfig(ACCENT, ACCENT, "rounded", "#ffffff", false)

        fun getSaveAndExitButton(darkMode: Boolean) = ButtonConfig(ACCENT, ACCENT, "rounded", "#ffffff", false)

        fun getDenyButton(darkMode: Boolean) = outlined(darkMode)

        fun getManageSettingsButton(darkMode: Boolean) = outlined(darkMode)

        private fun outlined(darkMode: Boolean) =
            ButtonConfig(if (darkMode) "#000000" else "#ffffff", ACCENT, "rounded", ACCENT, false)
    }
}

/**
 * The texts of the consent screens; the defaults are the built-in English texts.
 */
data class LangLocalization(
    val noticeTitle: String? = "Your privacy",
    val noticeText: String? = "We and our partners store and access information on your device and " +
        "process personal data, such as unique identifiers and browsing data, for the purposes " +
        "listed below. You can accept or deny all of them, or choose per purpose and partner under " +
        "Manage settings.",
    val privacyInformation: String? = "Privacy information",
    val privacyInformationText: String? = "Your choices are stored on this device only, in the " +
        "format of the IAB Transparency and Consent Framework, so that the app and its advertising " +
        "partners can respect them.",
    val purposes: String? = "Purposes",
    val vendors: String? = "Vendors",
    val specialFeatures: String? = "Special features",
    val features: String? = "Features",
    val vendorPurposes: String? = "Asks consent for:",
    val vendorLegitimateInterests: String? = "Relies on legitimate interest for:",
    val acceptAll: String? = "Accept all",
    val acceptAllDescription: String? = "You agree to all purposes and all vendors.",
    val accept: String? = "Accept",
    val denyAll: String? = "Deny all",
    val denyAllDescription: String? = "You refuse all purposes and all vendors.",
    val deny: String? = "Deny",
    val cancel: String? = "Cancel",
    val ok: String? = "OK",
    val manageSettings: String? = "Manage settings",
    val manageVendors: String? = "Manage vendors",
    val saveAndExit: String? = "Save and exit",
    val backToNotice: String? = "Back",
    val exitButtonBoxTitle: String? = "Save your choices?",
    val exitButtonBoxDescription: String? = "Your current choices are stored and the screen closes.",
    val backButtonDialogTitle: String? = "Make a choice",
    val backButtonDialogBody: String? = "Please accept, deny or save your choices to continue.",
    val backButtonDialogButton: String? = "OK",
    val accessibilityAccept: String? = "Accept all purposes and vendors",
    val accessibilityReject: String? = "Deny all purposes and vendors",
    val accessibilityCustomize: String? = "Manage your settings",
    val accessibilitySave: String? = "Save your choices and close",
    val accessibilityBack: String? = "Back to the notice",
    val accessibilityClose: String? = "Close",
    val accessibilityWindow: String? = "Privacy settings",
    val accessibilityVendors: String? = "Manage vendors",
    val accessibilityInformationModule: String? = "Privacy information",
    val accessibilityPurposeList: String? = "List of purposes",
    val accessibilityVendorList: String? = "List of vendors"
)
