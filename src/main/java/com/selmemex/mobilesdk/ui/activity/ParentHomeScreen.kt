/*
 * Hosts the privacy manager screen, where a user reviews consent choices and then accepts all,
 * denies all, or saves them. The vendor list and the configuration are requested at the same time,
 * and the screen is only built once both have arrived. The integer selectedTab records which root
 * screen is showing and whether a reject-all button sits in the bottom bar. Every tab change goes
 * through applyNavigationLayout, which swaps the bar's constraint set and rebinds its links and
 * buttons. Each exit path reads the choices held in ConsentSession, hands them to ConsentManager
 * and finishes the activity, and onDestroy then clears the session.
 */
package com.selmemex.mobilesdk.ui.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.transition.TransitionManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import com.selmemex.mobilesdk.ConsentChoices
import com.selmemex.mobilesdk.ConsentConfigRepository
import com.selmemex.mobilesdk.ConsentManager
import com.selmemex.mobilesdk.ConsentSession
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.callback.ConfigurationCallback
import com.selmemex.mobilesdk.callback.ConsentCallback
import com.selmemex.mobilesdk.callback.VendorListCallback
import com.selmemex.mobilesdk.event.UiEvent
import com.selmemex.mobilesdk.model.ConsentData
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.ButtonConfig
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.model.configuration.UiConfigTypes
import com.selmemex.mobilesdk.purposes.PurposeSelection
import com.selmemex.mobilesdk.screen.HomeScreenNavigationListener
import com.selmemex.mobilesdk.screen.VendorNotifyListener
import com.selmemex.mobilesdk.screen.dialog.ConfirmationDialog
import com.selmemex.mobilesdk.screen.dialog.InfoDialog
import com.selmemex.mobilesdk.styling.ViewStyler
import com.selmemex.mobilesdk.tcf.publisher.PublisherTcData
import com.selmemex.mobilesdk.ui.fragment.ManagePreferencesScreen
import com.selmemex.mobilesdk.ui.fragment.NoticeScreen
import com.selmemex.mobilesdk.ui.fragment.PrivacyInformationScreen
import com.selmemex.mobilesdk.util.AutoFitTextView
import com.selmemex.mobilesdk.util.ErrorLogger
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.ncapdevi.fragnav.FragNavController
import com.ncapdevi.fragnav.FragNavSwitchController
import com.ncapdevi.fragnav.FragNavTransactionOptions
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.async

/**
 * Activity that acts as its own FragNav root provider and as the navigation and vendor listener
 * for its child screens. It also implements ConsentCallback, but that override has an empty body.
 */
internal class ParentHomeScreen : AppCompatActivity(), HomeScreenNavigationListener, VendorNotifyListener,
    FragNavController.RootFragmentListener, ConsentCallback {
    // Set once the corresponding button has reported its fitted text size
    private var saveNotified: Boolean = false
    private var denyNotified: Boolean = false
    private var acceptNotified: Boolean = false

    /**
     * These two flags are read only in the submit callback of submitConsentAndExit. exitClicked is
     * checked first, so if both flags are set only the exit event is tracked.
     */
    private var exitClicked: Boolean = false
    private var saveAndExitClicked: Boolean = false
    /**
     * Read once in onCreate, before the configuration request, so that buildUiConfig and the three
     * dialogs pick the same palette, either darkMode or normalMode.
     */
    private var darkModeEnabled: Boolean = false

    /**
     * All three flags default to true and are overwritten from globalUiConfig when the
     * configuration arrives. A missing value keeps its default. The two reject-all flags decide
     * whether selectedTab is even or odd.
     */
    private var rejectAllFirstLayerVisible: Boolean = true
    private var rejectAllSecondLayerVisible: Boolean = true
    private var backToNoticeVisible: Boolean = true

    /**
     * Both sets are cloned from layout resources in loadConstraintLayouts. applyNavigationLayout
     * applies the full set for even selectedTab values and the half set for odd values.
     */
    private val fullStateConstraints = ConstraintSet()
    private val halfStateConstraints = ConstraintSet()

    // 0/1: notice, 2/3: manage preferences, 4/5: privacy information;
    // the even value is used when the reject-all button is shown
    private var selectedTab: Int = 0

    /**
     * When false, the notice root is left out, so every FragNav tab index moves down by one:
     * manage preferences becomes 0 and privacy information becomes 1.
     */
    private var noticeEnabled: Boolean = true

    /**
     * Stays null until setupFragNav runs inside initializeScreen. Every use goes through ?., so
     * navigation calls made before then do nothing.
     */
    private var fragNavManager: FragNavController? = null

    private var headerLogoJob: Job? = null

    /**
     * Both flags are set by the details-opened callbacks and cleared by the details-closed
     * callbacks. onBackPressed reads them to step back inside ManagePreferencesScreen instead of
     * popping a fragment.
     */
    private var purposeDetailsOpen: Boolean = false
    private var vendorDetailsOpen: Boolean = false

    /**
     * Starts both requests and keeps one local flag per request. Each successful callback sets its
     * own flag and then checks the other one, so whichever succeeds second calls initializeScreen.
     * For example, if the vendor list arrives first, nothing is built; the configuration callback
     * then sees vendorListLoaded set and builds the screen. If either request fails, only a
     * warning is logged and the bare layout stays on screen.
     */
    private fun loadConfiguration(savedInstanceState: Bundle?) {
        var vendorListLoaded = false
        var configurationLoaded = false

        ConsentConfigRepository.getVendorList(object : VendorListCallback {
            override fun onResult(vendorList: VendorList?, errorCode: ConsentChoices?) {
                if (vendorList != null) {
                    vendorListLoaded = true
                    // The vendor list is stored in the session before initVendorList runs on it.
                    ConsentSession.setVendorList(vendorList)
                    ConsentSession.initVendorList()
                    if (configurationLoaded) {
                        initializeScreen(savedInstanceState)
                    }
                } else {
                    ErrorLogger.logWarning(
                        this,
                        "Get globalVendorList error: $errorCode"
                    )
                }
            }
        })

        ConsentConfigRepository.getConfiguration(object : ConfigurationCallback {
            override fun onResult(config: Configuration?, errorCode: ConsentChoices?) {
                if (config != null) {
                    configurationLoaded = true
                    // Language, configuration, the built UiConfig and the initial PurposeSelection
                    // are written to the session before initConfiguration runs. The purpose
                    // selection is built from whatever vendor list the session holds at this
                    // moment.
                    ConsentSession.setLanguage(ConsentConfigRepository.getLanguage())
                    ConsentSession.setConfiguration(config)
                    ConsentSession.setUiConfig(buildUiConfig(darkModeEnabled, config.uiConfig))
                    val initialPurposes = PurposeSelection.create(ConsentSession.getVendorList(), config)
                    ConsentSession.setPurposeSelection(initialPurposes)
                    ConsentSession.initConfiguration()

                    // A null anywhere along these chains falls back to true, which shows the
                    // reject-all buttons and the back link.
                    rejectAllFirstLayerVisible = config.uiConfig?.globalUiConfig?.rejectAllFirstLayerVisibility ?: true
                    rejectAllSecondLayerVisible = config.uiConfig?.globalUiConfig?.rejectAllSecondLayerVisibility ?: true
                    backToNoticeVisible = config.uiConfig?.globalUiConfig?.backToNoticeVisibility ?: true

                    // Only an explicit false hides the notice; a null keeps it. The value written
                    // to selectedTab here is recomputed by setupNavigation during
                    // initializeScreen.
                    if (config.displayNotice == false) {
                        noticeEnabled = false
                        selectedTab = 2
                    }

                    if (vendorListLoaded) {
                        initializeScreen(savedInstanceState)
                    }
                } else {
                    ErrorLogger.logWarning(
                        this,
                        "Get configuration error: $errorCode"
                    )
                }
            }
        })
    }

    /**
     * Colours the deny button's background shape when its current drawable is a GradientDrawable;
     * for any other drawable the background steps do nothing. Blank colour strings are skipped.
     * Color.parseColor throws IllegalArgumentException on an unknown string, which ends the try
     * block early, so a bad background colour also skips the stroke and corner steps. That error
     * is logged, and any other exception only produces a warning.
     */
    private fun styleDenyButton(btnDeny: TextView) {
        val background = btnDeny.background.current as? GradientDrawable

        try {
            val config = ConsentSession.getUiConfig()
            config?.denyButton?.bgColor?.let { color ->
                if (color.isNotBlank()) {
                    background?.setColor(Color.parseColor(color))
                }
            }
            config?.denyButton?.strokeColor?.let { color ->
                if (color.isNotBlank()) {
                    // Draws a 1-pixel border in the configured stroke colour.
                    background?.setStroke(1, Color.parseColor(color))
                }
            }
            // Only the exact string "rounded" selects the rounded-corner integer resource. Any
            // other value, including null, selects the no-radius resource.
            background?.cornerRadius = (
                if (config?.denyButton?.borderShape == "rounded")
                    resources.getInteger(R.integer.btn_corner_radius).toFloat()
                else
                    resources.getInteger(R.integer.btn_corner_radius_none).toFloat())
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logError(
                this@ParentHomeScreen,
                "Deny btn color error: $e"
            )
        } catch (e: Exception) {
            ErrorLogger.logWarning(this@ParentHomeScreen, "Error occurred during setting deny button.")
        }

        // The text colour is applied outside the try block, so it still takes effect when the
        // background styling threw.
        val textColor = ConsentSession.getUiConfig()?.denyButton?.textColor
        ViewStyler.applyTextColor(btnDeny, textColor)
    }

    /**
     * Runs three independent passes: colours, icons and shadows from the built UiConfig, fonts
     * from globalUiConfig, and texts from localization. Each pass is skipped when its source is
     * null. The bottom buttons that change per tab are restyled again later by
     * setupNavigationLinks.
     */
    private fun applyHeaderAndButtonStyles() {
        val config = ConsentSession.getUiConfig()

        if (config != null) {
            // A light header gets the dark variant of the close icon so the icon stays visible
            // against it.
            if (ViewStyler.isLightColor(config.headerColor)) {
                findViewById<ImageView>(R.id.pmHeaderCloseIv)?.setImageResource(R.drawable.lr_privacy_manager_ic_close_24px_dark)
            }

            val globalUiConfig =
                ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig
            // The logo only appears when headerShowLogo is exactly true; a null counts as false.
            val showHeaderLogo = globalUiConfig?.headerShowLogo == true

            if (showHeaderLogo) {
                findViewById<ImageView>(R.id.pmHeaderLogoIv)?.setVisibility(View.VISIBLE)

                // The download runs on the IO dispatcher and the result is set on the main thread.
                // runCatching turns any download or decode failure into null, and
                // setImageBitmap(null) then leaves the view without an image. The Job is stored so
                // onDestroy can cancel it.
                headerLogoJob = CoroutineScope(Dispatchers.Main).launch {
                    val logo = withContext(Dispatchers.IO) {
                        config.headerLogoUrl?.let { url -> runCatching { downloadBitmap(url) }.getOrNull() }
                    }
                    findViewById<ImageView>(R.id.pmHeaderLogoIv)?.setImageBitmap(logo)
                }
            }

            findViewById<View>(R.id.pmHsParentLayout)?.let { ViewStyler.applyBackgroundColor(it, config.backgroundColor) }
            findViewById<View>(R.id.clHomeScreenNavigation)?.let { ViewStyler.applyBackgroundColor(it, config.backgroundColor) }
            findViewById<View>(R.id.pmHsHeaderLayout)?.let { ViewStyler.applyBackgroundColor(it, config.headerColor) }

            findViewById<TextView>(R.id.pmHsFirstNavLink)?.let { ViewStyler.applyLinkColor(it, config.navigationLinkFontColor) }
            findViewById<TextView>(R.id.pmHsSecondNavLink)?.let { ViewStyler.applyLinkColor(it, config.navigationLinkFontColor) }

            // Status and navigation bar colours need API 21. Both bars take the header colour, and
            // a colour that fails to parse is logged instead of thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    if (!config.headerColor.isNullOrBlank()) {
                        window?.statusBarColor = Color.parseColor(config.headerColor)
                        window?.navigationBarColor = Color.parseColor(config.headerColor)
                    }
                    if (ViewStyler.isLightColor(config.headerColor)) {
                        // This is an assignment, so setting the light-status-bar flag also clears
                        // any other systemUiVisibility flags on the decor view.
                        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                } catch (e: IllegalArgumentException) {
                    ErrorLogger.logError(this@ParentHomeScreen, "Status bar color error: $e")
                } catch (e: NullPointerException) {
                    ErrorLogger.logError(this@ParentHomeScreen, "Status bar color null: $e")
                }
            }

            // pmSecondTv is the accept-all button in every tab. It gets its text colour,
            // background shape and ripple here and is never rebound by setupNavigationLinks.
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.let { ViewStyler.applyTextColor(it, config.acceptButton?.textColor) }
            styleAcceptButton(findViewById(R.id.pmSecondTv))
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.let { ViewStyler.applyRippleColor(it, config.acceptButton?.textColor) }
            // The first and third buttons take ripples from the deny and save-and-exit text
            // colours, even though their role changes per tab.
            findViewById<AutoFitTextView>(R.id.pmThirdTv)?.let { ViewStyler.applyRippleColor(it, config.saveAndExitButton?.textColor) }
            findViewById<AutoFitTextView>(R.id.pmFirstTv)?.let { ViewStyler.applyRippleColor(it, config.denyButton?.textColor) }

            // A shadow call is only made when showShadow is non-null, so a missing value leaves
            // the view's current shadow as it is.
            config.acceptButton?.showShadow?.let { show -> findViewById<AutoFitTextView>(R.id.pmSecondTv)?.let { ViewStyler.applyShadow(it, show) } }
            config.denyButton?.showShadow?.let { show -> findViewById<AutoFitTextView>(R.id.pmFirstTv)?.let { ViewStyler.applyShadow(it, show) } }
            config.saveAndExitButton?.showShadow?.let { show -> findViewById<AutoFitTextView>(R.id.pmThirdTv)?.let { ViewStyler.applyShadow(it, show) } }
        }

        val globalUiConfig = ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig
        if (globalUiConfig != null) {
            // Navigation links use the bold custom font and the three buttons use the semi-bold
            // one. ViewStyler receives the name, which may be null.
            findViewById<TextView>(R.id.pmHsFirstNavLink)?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidBoldFontName) }
            findViewById<TextView>(R.id.pmHsSecondNavLink)?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidBoldFontName) }

            findViewById<AutoFitTextView>(R.id.pmFirstTv)?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidSemiBoldFontName) }
            findViewById<AutoFitTextView>(R.id.pmSecondTv)?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidSemiBoldFontName) }
            findViewById<AutoFitTextView>(R.id.pmThirdTv)?.let { ViewStyler.applyFont(it, globalUiConfig.androidCustomFont?.androidSemiBoldFontName) }
        }

        val localization = ConsentSession.getLocalization()
        if (localization != null) {
            // Accessibility descriptions fall back to an empty string when the localization leaves
            // them out.
            findViewById<TextView>(R.id.pmSecondTv)?.setText(localization.acceptAll)
            findViewById<TextView>(R.id.pmSecondTv)?.contentDescription = localization.accessibilityAccept ?: ""
            findViewById<View>(R.id.clHomeScreenNavigation)?.contentDescription = localization.accessibilityWindow ?: ""
            findViewById<ImageView>(R.id.pmHeaderCloseIv)?.contentDescription = localization.accessibilityClose ?: ""
        }
    }

    /**
     * Creates the controller over the home container and registers this activity as the root
     * provider, so numberOfRootFragments and getRootFragment decide the tabs. initialize(0, …)
     * opens root 0, which is the notice when it is enabled and manage preferences otherwise. The
     * saved bundle is handed over so the controller can restore its own state.
     */
    private fun setupFragNav(savedInstanceState: Bundle?) {
        fragNavManager = FragNavController(this.supportFragmentManager, R.id.pmHsHomeContainer)
        fragNavManager?.rootFragmentListener = this
        fragNavManager?.defaultTransactionOptions = FragNavTransactionOptions.newBuilder().build()
        fragNavManager?.fragmentHideStrategy = 2
        // With the unique-tab history strategy, the controller switches tabs through this
        // controller. It calls switchTab(index) and ignores the transaction options it is given.
        fragNavManager?.navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
            override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
                fragNavManager?.switchTab(index)
            }
        })
        fragNavManager?.initialize(0, savedInstanceState)
    }

    /**
     * Same background styling as the deny button, applied to whichever button holds the
     * manage-settings role. It also applies the shadow, defaulting to no shadow, and the text
     * colour.
     */
    private fun styleManageSettingsButton(btnManageSettings: TextView) {
        val background = btnManageSettings.background.current as? GradientDrawable

        try {
            val config = ConsentSession.getUiConfig()
            config?.manageSettingsBtn?.bgColor?.let { color ->
                if (color.isNotBlank()) {
                    background?.setColor(Color.parseColor(color))
                }
            }
            config?.manageSettingsBtn?.strokeColor?.let { color ->
                if (color.isNotBlank()) {
                    background?.setStroke(1, Color.parseColor(color))
                }
            }
            background?.cornerRadius = (
                if (config?.manageSettingsBtn?.borderShape == "rounded")
                    resources.getInteger(R.integer.btn_corner_radius).toFloat()
                else
                    resources.getInteger(R.integer.btn_corner_radius_none).toFloat())
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logError(
                this@ParentHomeScreen,
                "Save and exit btn color error: $e"
            )
        } catch (e: Exception) {
            ErrorLogger.logWarning(
                this@ParentHomeScreen,
                "Error occurred during setting manage settings button."
            )
        }

        ViewStyler.applyShadow(btnManageSettings, ConsentSession.getUiConfig()
            ?.manageSettingsBtn?.showShadow ?: false)
        ViewStyler.applyTextColor(btnManageSettings, ConsentSession.getUiConfig()
            ?.manageSettingsBtn?.textColor)
    }

    /**
     * Same background styling for whichever button holds the save-and-exit role, followed by its
     * text colour. No shadow is applied here.
     */
    private fun styleSaveAndExitButton(btnSave: TextView) {
        val background = btnSave.background.current as? GradientDrawable

        try {
            val config = ConsentSession.getUiConfig()
            config?.saveAndExitButton?.bgColor?.let { color ->
                if (color.isNotBlank()) {
                    background?.setColor(Color.parseColor(color))
                }
            }
            config?.saveAndExitButton?.strokeColor?.let { color ->
                if (color.isNotBlank()) {
                    background?.setStroke(1, Color.parseColor(color))
                }
            }
            background?.cornerRadius = (
                if (config?.saveAndExitButton?.borderShape == "rounded")
                    resources.getInteger(R.integer.btn_corner_radius).toFloat()
                else
                    resources.getInteger(R.integer.btn_corner_radius_none).toFloat())
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logError(
                this@ParentHomeScreen,
                "Save and exit btn color error: $e"
            )
        } catch (e: Exception) {
            ErrorLogger.logWarning(
                this@ParentHomeScreen,
                "Error occurred during setting save and exit button."
            )
        }

        ViewStyler.applyTextColor(btnSave, ConsentSession.getUiConfig()
            ?.saveAndExitButton?.textColor)
    }

    /**
     * Builds new fragment instances on every call. The list order defines the tab indices used by
     * the show…Tab methods, so the two must change together.
     */
    private fun createRootFragments(): List<Fragment> {
        return if (noticeEnabled)
            listOf(NoticeScreen(), ManagePreferencesScreen(), PrivacyInformationScreen())
        else
            listOf(ManagePreferencesScreen(), PrivacyInformationScreen())
    }

    /**
     * Privacy information is tab 2 with the notice and tab 1 without it. selectedTab becomes 4, or
     * 5 when the second-layer reject-all button is hidden.
     */
    private fun showPrivacyInformationTab() {
        if (noticeEnabled)
            fragNavManager?.switchTab(2)
        else
            fragNavManager?.switchTab(1)
        selectedTab = if (rejectAllSecondLayerVisible) 4 else 5
        applyNavigationLayout()
    }

    /**
     * Switches to the manage-preferences tab and asks the current fragment, when it is a
     * ManagePreferencesScreen, to show side 0.
     */
    private fun showManagePreferencesTab() {
        if (noticeEnabled)
            fragNavManager?.switchTab(1)
        else
            fragNavManager?.switchTab(0)
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.changeSide(0)
        selectedTab = if (rejectAllSecondLayerVisible) 2 else 3
        applyNavigationLayout()
    }

    /**
     * Opens the same tab as showManagePreferencesTab but asks for side 1. That request runs 10 ms
     * later on the main thread instead of right after switchTab, and at that point it acts on
     * whichever fragment is current. If that fragment is not a ManagePreferencesScreen, the cast
     * gives null and nothing happens.
     */
    private fun showVendorTab() {
        if (noticeEnabled)
            fragNavManager?.switchTab(1)
        else
            fragNavManager?.switchTab(0)
        CoroutineScope(Dispatchers.Main).launch {
            delay(10L)
            (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.changeSide(1)
        }
        selectedTab = if (rejectAllSecondLayerVisible) 2 else 3
        applyNavigationLayout()
    }

    override fun onTabIndicatorChanged(firstTabSelected: Boolean) {
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.setTabIndicator(firstTabSelected)
    }

    /**
     * When popFragment reports false, nothing was popped, so the info dialog is shown instead of
     * closing the screen. Afterwards selectedTab is recomputed from the type of the current
     * fragment. For example, on PrivacyInformationScreen with the second-layer reject-all hidden
     * it becomes 5, and the half layout is applied.
     */
    private fun handleBackNavigation() {
        if (fragNavManager?.popFragment() == false) {
            showBackButtonDialog()
        }

        val currentFragment = fragNavManager?.currentFrag
        when (currentFragment) {
            is NoticeScreen -> selectedTab = if (!rejectAllFirstLayerVisible) 1 else 0
            is ManagePreferencesScreen -> selectedTab = if (!rejectAllSecondLayerVisible) 3 else 2
            is PrivacyInformationScreen -> selectedTab = if (!rejectAllSecondLayerVisible) 5 else 4
        }
        applyNavigationLayout()
    }

    /**
     * Reads every consent set from ConsentSession into ConsentData before finish(), because
     * finishing leads to onDestroy, which clears the session. The submission is launched on the
     * main dispatcher and finish() runs straight after the launch without waiting, so the tracking
     * in the callback can happen while the activity is closing.
     */
    private fun submitConsentAndExit() {
        val publisherTcData = PublisherTcData(
            ConsentSession.getPublisherPurposeConsents(),
            ConsentSession.getPublisherLegitimateInterests()
        )

        val consentData = ConsentData(
            ConsentSession.getPurposeConsents(),
            ConsentSession.getPurposeLegitimateInterests(),
            ConsentSession.getSpecialFeatureOptIns(),
            ConsentSession.getVendorConsents(),
            ConsentSession.getVendorLegitimateInterests(),
            publisherTcData
        )

        // Computed while selectedTab still reflects the visible screen: 1 for the notice, 2 for
        // the manager screens.
        val screenTransition = computeNavState()

        CoroutineScope(Dispatchers.Main).launch {
            ConsentManager.submitConsent(object : ConsentCallback {
                override fun onConsentResult(
                    consentGiven: Boolean,
                    errorCode: ConsentChoices?
                ) {
                    when {
                        exitClicked -> ConsentManager.trackEvent(UiEvent.EXIT_BUTTON_CLICKED)
                        saveAndExitClicked -> ConsentManager.trackEvent(UiEvent.SAVE_AND_EXIT_BUTTON_CLICKED)
                    }

                    // USER_ACTION_COMPLETE is tracked whatever consentGiven and errorCode report.
                    ConsentManager.trackEvent(UiEvent.USER_ACTION_COMPLETE)
                }
            }, consentData, screenTransition, EventOrigin.MANAGER)
        }

        finish()
    }

    // Gives all three buttons the smallest of their fitted text sizes
    private fun adjustTextSizes() {
        // The list always holds three entries, so minOrNull never returns null here. The
        // findViewById results are dereferenced directly, which means all three views must exist.
        // For example, fitted sizes of 14, 12 and 16 px set all three buttons to 12 px.
        val textSize = arrayListOf(
            findViewById<TextView>(R.id.pmFirstTv).textSize,
            findViewById<TextView>(R.id.pmSecondTv).textSize,
            findViewById<TextView>(R.id.pmThirdTv).textSize
        ).minOrNull()!!

        findViewById<AutoFitTextView>(R.id.pmFirstTv)?.applyTextSize(textSize)
        findViewById<AutoFitTextView>(R.id.pmSecondTv)?.applyTextSize(textSize)
        findViewById<AutoFitTextView>(R.id.pmThirdTv)?.applyTextSize(textSize)
    }

    /**
     * Does nothing until the UiConfig exists. Tabs 0 and 1 use closeDialogEnabledOnNotice and tabs
     * 2 to 5 use closeDialogEnabledOnManager. Only an explicit true shows the icon; otherwise it
     * is made INVISIBLE, so it keeps its place in the header.
     */
    private fun updateCloseButtonVisibility() {
        if (ConsentSession.getUiConfig() == null) return

        findViewById<ImageView>(R.id.pmHeaderCloseIv)?.let { button ->
            val visible = when (selectedTab) {
                0, 1 -> (ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.closeDialogEnabledOnNotice == true)
                2, 3, 4, 5 -> (ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.closeDialogEnabledOnManager == true)
                else -> null
            }

            button.visibility = if (visible == true) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Must run before the first applyNavigationLayout, which is why initializeScreen calls it
     * ahead of setupNavigation.
     */
    private fun loadConstraintLayouts() {
        fullStateConstraints.clone(this, R.layout.lr_privacy_manager_bottom_parent_full_state)
        halfStateConstraints.clone(this, R.layout.lr_privacy_manager_bottom_parent_half_state)
    }

    /**
     * Applies the constraint set for the current selectedTab to the navigation bar, then rebinds
     * its links and buttons and updates the close icon. On API 19 and above, the constraint change
     * is animated by a delayed transition.
     */
    private fun applyNavigationLayout() {
        val navLayout = findViewById<View>(R.id.clHomeScreenNavigation) as? ConstraintLayout

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TransitionManager.beginDelayedTransition(navLayout)
        }

        // Even values use the full state and odd values, where the reject-all button is hidden,
        // use the half state. For example, 3 applies halfStateConstraints.
        when (selectedTab) {
            0 -> fullStateConstraints.applyTo(navLayout)
            1 -> halfStateConstraints.applyTo(navLayout)
            2 -> fullStateConstraints.applyTo(navLayout)
            3 -> halfStateConstraints.applyTo(navLayout)
            4 -> fullStateConstraints.applyTo(navLayout)
            5 -> halfStateConstraints.applyTo(navLayout)
        }

        setupNavigationLinks()
        updateCloseButtonVisibility()
    }

    /**
     * The URL passes through GlobalRequestQueue.rewrite before it is opened. The read blocks, so
     * callers run it on the IO dispatcher. use closes the stream even when decoding throws.
     */
    private fun downloadBitmap(url: String): Bitmap =
        URL(GlobalRequestQueue.rewrite(url)).openStream().use {
            BitmapFactory.decodeStream(it)
        }

    /**
     * Rebinds the two navigation links and the first and third bottom buttons for the current tab
     * group; the accept button is left alone. When the reject-all button is shown, the first
     * button denies all and the third takes the other role. When it is hidden, the first button
     * takes that other role and the third is not rebound. Nothing happens while the localization
     * is missing.
     */
    private fun setupNavigationLinks() {
        val localization = ConsentSession.getLocalization() ?: return
        when (selectedTab) {
            // On the notice, the back link is hidden and the second link opens the vendor side of
            // manage preferences.
            0, 1 -> {
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE

                findViewById<TextView>(R.id.pmHsSecondNavLink)?.let { ViewStyler.applyLinkText(it, localization.manageVendors) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.contentDescription = localization.accessibilityVendors ?: ""
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.let { ViewStyler.applyStartDrawable(it, R.drawable.ic_34, 0) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setOnClickListener { showVendorTab() }

                if (ConsentSession.getUiConfig()
                        ?.navigationLinkFontColor?.isNotBlank() == true
                ) {
                    // Tints the link's first compound drawable, which applyStartDrawable has just
                    // set. If the colour fails to parse, runCatching gives null and the icon keeps
                    // its own colour.
                    val drawable = DrawableCompat.wrap(findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0])
                    runCatching { Color.parseColor(ConsentSession.getUiConfig()
                        ?.navigationLinkFontColor) }.getOrNull()?.let { DrawableCompat.setTint(drawable, it) }
                }

                // On the notice, the role next to deny-all is manage settings. It moves to the
                // first button when the first-layer reject-all is hidden.
                if (rejectAllFirstLayerVisible) {
                    findViewById<TextView>(R.id.pmFirstTv)?.text = localization.denyAll
                    findViewById<TextView>(R.id.pmFirstTv)?.contentDescription = localization.accessibilityReject ?: ""
                    findViewById<TextView>(R.id.pmFirstTv)?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById(R.id.pmFirstTv))

                    findViewById<TextView>(R.id.pmThirdTv)?.text = localization.manageSettings
                    findViewById<TextView>(R.id.pmThirdTv)?.contentDescription = localization.accessibilityCustomize ?: ""
                    findViewById<TextView>(R.id.pmThirdTv)?.setOnClickListener { showManagePreferencesTab() }
                    styleManageSettingsButton(findViewById(R.id.pmThirdTv))
                } else {
                    findViewById<TextView>(R.id.pmFirstTv)?.text = localization.manageSettings
                    findViewById<TextView>(R.id.pmFirstTv)?.contentDescription = localization.accessibilityCustomize ?: ""
                    findViewById<TextView>(R.id.pmFirstTv)?.setOnClickListener { showManagePreferencesTab() }
                    styleManageSettingsButton(findViewById(R.id.pmFirstTv))
                }
            }

            // On manage preferences, the first link is the back-to-notice link and the second link
            // opens privacy information.
            2, 3 -> {
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.setVisibility(if(backToNoticeVisible) View.VISIBLE else View.INVISIBLE)
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.let { ViewStyler.applyLinkText(it, localization.backToNotice) }
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.contentDescription = localization.accessibilityBack ?: ""
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.let { ViewStyler.applyStartDrawable(it, R.drawable.lr_privacy_manager_ic_arrow_left, 0) }

                if (ConsentSession.getUiConfig()
                        ?.navigationLinkFontColor?.isNotBlank() == true
                ) {
                    val drawable = DrawableCompat.wrap(findViewById<TextView>(R.id.pmHsFirstNavLink).compoundDrawables[0])
                    runCatching { Color.parseColor(ConsentSession.getUiConfig()
                        ?.navigationLinkFontColor) }.getOrNull()?.let { DrawableCompat.setTint(drawable, it) }
                }
                // Routes through onBackPressed, so the link behaves like the system back key,
                // including stepping out of open purpose or vendor details.
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.setOnClickListener { onBackPressed() }

                findViewById<TextView>(R.id.pmHsSecondNavLink)?.let { ViewStyler.applyLinkText(it, localization.privacyInformation) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.contentDescription = localization.accessibilityInformationModule ?: ""
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.let { ViewStyler.applyStartDrawable(it, R.drawable.ic_33, 0) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setOnClickListener { showPrivacyInformationTab() }

                if (ConsentSession.getUiConfig()
                        ?.navigationLinkFontColor?.isNotBlank() == true
                ) {
                    val drawable = DrawableCompat.wrap(findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0])
                    runCatching { Color.parseColor(ConsentSession.getUiConfig()
                        ?.navigationLinkFontColor) }.getOrNull()?.let { DrawableCompat.setTint(drawable, it) }
                }

                // On the manager screens, save-and-exit takes the place that manage settings has
                // on the notice.
                if (rejectAllSecondLayerVisible) {
                    findViewById<TextView>(R.id.pmFirstTv)?.text = localization.denyAll
                    findViewById<TextView>(R.id.pmFirstTv)?.contentDescription = localization.accessibilityReject ?: ""
                    findViewById<TextView>(R.id.pmFirstTv)?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById(R.id.pmFirstTv))

                    findViewById<TextView>(R.id.pmThirdTv)?.text = localization.saveAndExit
                    findViewById<TextView>(R.id.pmThirdTv)?.contentDescription = localization.accessibilitySave ?: ""
                    findViewById<TextView>(R.id.pmThirdTv)?.setOnClickListener { showExitDialog() }
                    styleSaveAndExitButton(findViewById(R.id.pmThirdTv))
                } else {
                    findViewById<TextView>(R.id.pmFirstTv)?.text = ConsentSession.getLocalization()?.saveAndExit
                    findViewById<TextView>(R.id.pmFirstTv)?.contentDescription = localization.accessibilitySave ?: ""
                    findViewById<TextView>(R.id.pmFirstTv)?.setOnClickListener { showExitDialog() }
                    styleSaveAndExitButton(findViewById(R.id.pmFirstTv))
                }
            }

            // On privacy information, the back link is hidden and the second link returns to
            // manage preferences.
            4, 5 -> {
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.let { ViewStyler.applyLinkText(it, localization.manageSettings) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.contentDescription = localization.accessibilityCustomize ?: ""
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.let { ViewStyler.applyStartDrawable(it, R.drawable.ic_35, 0) }
                findViewById<TextView>(R.id.pmHsSecondNavLink)?.setOnClickListener { showManagePreferencesTab() }

                if (ConsentSession.getUiConfig()
                        ?.navigationLinkFontColor?.isNotBlank() == true
                ) {
                    val drawable = DrawableCompat.wrap(findViewById<TextView>(R.id.pmHsSecondNavLink).compoundDrawables[0])
                    runCatching { Color.parseColor(ConsentSession.getUiConfig()
                        ?.navigationLinkFontColor) }.getOrNull()?.let { DrawableCompat.setTint(drawable, it) }
                }

                if (rejectAllSecondLayerVisible) {
                    findViewById<TextView>(R.id.pmFirstTv)?.text = localization.denyAll
                    findViewById<TextView>(R.id.pmFirstTv)?.contentDescription = localization.accessibilityReject ?: ""
                    findViewById<TextView>(R.id.pmFirstTv)?.setOnClickListener { showDenyAllDialog() }
                    styleDenyButton(findViewById(R.id.pmFirstTv))

                    findViewById<TextView>(R.id.pmThirdTv)?.text = localization.saveAndExit
                    findViewById<TextView>(R.id.pmThirdTv)?.contentDescription = localization.accessibilitySave ?: ""
                    findViewById<TextView>(R.id.pmThirdTv)?.setOnClickListener { showExitDialog() }
                    styleSaveAndExitButton(findViewById(R.id.pmThirdTv))
                } else {
                    findViewById<TextView>(R.id.pmFirstTv)?.text = localization.saveAndExit
                    findViewById<TextView>(R.id.pmFirstTv)?.contentDescription = localization.accessibilitySave ?: ""
                    findViewById<TextView>(R.id.pmFirstTv)?.setOnClickListener { showExitDialog() }
                    styleSaveAndExitButton(findViewById(R.id.pmFirstTv))
                }
            }
        }
    }

    /**
     * Chooses the starting tab from the notice and reject-all flags, then applies the layout and
     * attaches the listeners that stay fixed. For example, with the notice disabled and the
     * second-layer reject-all hidden, selectedTab starts at 3.
     */
    private fun setupNavigation() {
        selectedTab = if (noticeEnabled) {
            if (rejectAllFirstLayerVisible) 0 else 1
        } else {
            if (rejectAllSecondLayerVisible) 2 else 3
        }
        applyNavigationLayout()

        findViewById<TextView>(R.id.pmSecondTv)?.setOnClickListener { showAcceptAllDialog() }
        // exitClicked is set before the dialog opens and is not reset if the user cancels, so a
        // later submission through any save path still tracks the exit event.
        findViewById<ImageView>(R.id.pmHeaderCloseIv)?.setOnClickListener {
            exitClicked = true
            showExitDialog()
        }

        // Once all three buttons have reported their fitted size, align them
        findViewById<AutoFitTextView>(R.id.pmSecondTv)?.setNotifyListener {
            // The three notified flags are never reset, so once all of them are true, every later
            // size report from any button runs adjustTextSizes again.
            acceptNotified = true
            if (denyNotified && acceptNotified && saveNotified) {
                adjustTextSizes()
            }
        }
        findViewById<AutoFitTextView>(R.id.pmFirstTv)?.setNotifyListener {
            denyNotified = true
            if (denyNotified && acceptNotified && saveNotified) {
                adjustTextSizes()
            }
        }
        findViewById<AutoFitTextView>(R.id.pmThirdTv)?.setNotifyListener {
            saveNotified = true
            if (denyNotified && acceptNotified && saveNotified) {
                adjustTextSizes()
            }
        }
    }

    /**
     * Called only from the loadConfiguration callbacks. Constraint sets are loaded first because
     * setupNavigation applies them, styling follows once the buttons are bound, and FragNav is
     * created last with the saved state.
     */
    private fun initializeScreen(savedInstanceState: Bundle?) {
        loadConstraintLayouts()
        setupNavigation()
        applyHeaderAndButtonStyles()
        setupFragNav(savedInstanceState)
    }

    /**
     * Picks the dark or normal palette and fills every colour that is null or empty with a fixed
     * fallback, some of which depend on the mode. Missing buttons come from
     * ButtonConfig.DefaultButton for that mode, and a missing logo URL falls back to a fixed
     * address. For example, with darkMode true and no darkMode palette, selected is an empty
     * UiConfig, so every field takes its dark fallback.
     */
    private fun buildUiConfig(darkMode: Boolean, uiConfig: UiConfigTypes?): UiConfig {
        // A missing palette for the selected mode gives every default.
        val selected = (if (darkMode) uiConfig?.darkMode else uiConfig?.normalMode) ?: UiConfig()
        // The logo URL is read from the raw palette rather than from selected, which gives the
        // same value whenever that palette exists.
        val logoUrl = if (darkMode) uiConfig?.darkMode?.headerLogoUrl else uiConfig?.normalMode?.headerLogoUrl

        return UiConfig(
            darkMode,
            selected.backgroundColor?.takeIf { it.isNotEmpty() } ?: if (darkMode) "#000000" else "#ffffff",
            selected.headerColor?.takeIf { it.isNotEmpty() } ?: "#4a4949",
            selected.tabTitleFontColor?.takeIf { it.isNotEmpty() } ?: "#73c06b",
            selected.paragraphFontColor?.takeIf { it.isNotEmpty() } ?: if (darkMode) "#ffffff" else "#737373",
            selected.accentFontColor?.takeIf { it.isNotEmpty() } ?: "#ff8b00",
            selected.navigationLinkFontColor?.takeIf { it.isNotEmpty() } ?: "#ff8b00",
            selected.acceptButton ?: ButtonConfig.DefaultButton.getAcceptButton(darkMode),
            selected.saveAndExitButton ?: ButtonConfig.DefaultButton.getSaveAndExitButton(darkMode),
            selected.denyButton ?: ButtonConfig.DefaultButton.getDenyButton(darkMode),
            selected.manageSettingsBtn ?: ButtonConfig.DefaultButton.getManageSettingsButton(darkMode),
            if(logoUrl.isNullOrEmpty()) "https://i.postimg.cc/65WHLrM8/white-Logo.png" else logoUrl,
            "",
            selected.secondaryBackgroundColor?.takeIf { it.isNotEmpty() } ?: if (darkMode) "#212121" else "#f5f5f5"
        )
    }

    /**
     * When acceptAllDialogEnabled is missing or false, accept-all is submitted at once. Otherwise
     * the dialog needs the localization; without it, nothing happens. The dialog colours come from
     * the raw configuration palette rather than the built UiConfig, so they can be null.
     */
    private fun showAcceptAllDialog() {
        val acceptAllDialogEnabled =
            ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.acceptAllDialogEnabled ?: false

        if (!acceptAllDialogEnabled) {
            submitAcceptAllAndExit()
            return
        }

        ConsentSession.getLocalization()?.let { localization ->
            val defaultAcceptAllMessage = localization.acceptAll ?: ""
            val defaultAcceptAllDescription = localization.acceptAllDescription ?: ""
            val acceptLabel = localization.accept ?: ""
            val cancelLabel = localization.cancel ?: ""
            val accentColor = (if (darkModeEnabled)
                ConsentSession.getConfiguration()?.uiConfig?.darkMode?.accentFontColor
            else
                ConsentSession.getConfiguration()?.uiConfig?.normalMode?.accentFontColor)

            val headerColor = (
                if (darkModeEnabled)
                    ConsentSession.getConfiguration()?.uiConfig?.darkMode?.headerColor
                else
                    ConsentSession.getConfiguration()?.uiConfig?.normalMode?.headerColor
            )

            // A missing regular font name is passed to the dialog as an empty string.
            val androidCustomFont = ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

            ConfirmationDialog(
                this,
                dialogTitle = defaultAcceptAllMessage,
                dialogDescription = defaultAcceptAllDescription,
                positiveButtonText = acceptLabel,
                negativeButtonText = cancelLabel,
                bottomSheetButtonColor = accentColor,
                backgroundColor = headerColor,
                androidCustomFont = androidCustomFont,
                object : ConfirmationDialog.OnConfirmListener {
                    override fun onConfirm() {
                        submitAcceptAllAndExit()
                    }
                }
            ).show()
        }
    }

    /**
     * Styles only the background of the accept button. Its text colour and ripple are applied
     * separately in applyHeaderAndButtonStyles.
     */
    private fun styleAcceptButton(btnAgree: TextView) {
        val background = btnAgree.background.current as? GradientDrawable

        try {
            val config = ConsentSession.getUiConfig()
            config?.acceptButton?.bgColor?.let { color ->
                if (color.isNotBlank()) {
                    background?.setColor(Color.parseColor(color))
                }
            }
            config?.acceptButton?.strokeColor?.let { color ->
                if (color.isNotBlank()) {
                    background?.setStroke(1, Color.parseColor(color))
                }
            }
            background?.cornerRadius = (
                if (ConsentSession.getUiConfig()?.acceptButton?.borderShape == "rounded")
                    resources.getInteger(R.integer.btn_corner_radius).toFloat()
                else
                    resources.getInteger(R.integer.btn_corner_radius_none).toFloat())
        } catch (e: IllegalArgumentException) {
            ErrorLogger.logError(
                this@ParentHomeScreen,
                "Accept all btn color error: $e"
            )
        } catch (e: Exception) {
            ErrorLogger.logWarning(this@ParentHomeScreen, "Error occurred during setting accept button.")
        }
    }

    /**
     * Shown when back is pressed with nothing left to pop. It only informs: its listener argument
     * is null and it does not close the activity.
     */
    private fun showBackButtonDialog() {
        val title = ConsentSession.getLocalization()?.backButtonDialogTitle
        val body = ConsentSession.getLocalization()?.backButtonDialogBody
        val buttonLabel = ConsentSession.getLocalization()?.backButtonDialogButton
        val themeColor = (if (darkModeEnabled)
            ConsentSession.getConfiguration()?.uiConfig?.darkMode?.accentFontColor
        else
            ConsentSession.getConfiguration()?.uiConfig?.normalMode?.accentFontColor)
        val background = (
            if (darkModeEnabled)
                ConsentSession.getConfiguration()?.uiConfig?.darkMode?.headerColor
            else
                ConsentSession.getConfiguration()?.uiConfig?.normalMode?.headerColor)
        val androidCustomFont = ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

        InfoDialog(
            activity = this,
            title = title,
            body = body,
            buttonLabel = buttonLabel,
            themeColor = themeColor,
            background = background,
            customFontName = androidCustomFont,
            null
        ).show()
    }

    /**
     * Mirrors showAcceptAllDialog: a missing or false denyAllDialogEnabled submits deny-all at
     * once, and a missing localization shows nothing.
     */
    private fun showDenyAllDialog() {
        val denyAllDialogEnabled =
            ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.denyAllDialogEnabled ?: false

        if (!denyAllDialogEnabled) {
            submitDenyAllAndExit()
            return
        }

        ConsentSession.getLocalization()?.let { localization ->
            val defaultRejectAllMessage = localization.denyAll ?: ""
            val defaultRejectAllDescription = localization.denyAllDescription ?: ""
            val rejectLabel = localization.deny ?: ""
            val cancelLabel = localization.cancel ?: ""
            val accentColor = (if (darkModeEnabled)
                ConsentSession.getConfiguration()?.uiConfig?.darkMode?.accentFontColor
            else
                ConsentSession.getConfiguration()?.uiConfig?.normalMode?.accentFontColor)

            val headerColor = (
                if (darkModeEnabled)
                    ConsentSession.getConfiguration()?.uiConfig?.darkMode?.headerColor
                else
                    ConsentSession.getConfiguration()?.uiConfig?.normalMode?.headerColor
            )

            val androidCustomFont = ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

            ConfirmationDialog(
                this,
                dialogTitle = defaultRejectAllMessage,
                dialogDescription = defaultRejectAllDescription,
                positiveButtonText = rejectLabel,
                negativeButtonText = cancelLabel,
                bottomSheetButtonColor = accentColor,
                backgroundColor = headerColor,
                androidCustomFont = androidCustomFont,
                object : ConfirmationDialog.OnConfirmListener {
                    override fun onConfirm() {
                        submitDenyAllAndExit()
                    }
                }
            ).show()
        }
    }

    /**
     * When saveAndExitDialogEnabled is missing or false, the consent is submitted directly. On
     * that path, the privacy-manager-visible flag is cleared later by onStop. With the dialog,
     * confirming clears that flag first and then submits. Cancelling changes nothing apart from
     * any exitClicked flag already set by the close icon.
     */
    private fun showExitDialog() {
        val saveAndExitDialogEnabled =
            ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.saveAndExitDialogEnabled ?: false

        if (!saveAndExitDialogEnabled) {
            saveAndExitClicked = true
            submitConsentAndExit()
            return
        }

        val title = ConsentSession.getLocalization()?.exitButtonBoxTitle ?: ""
        val description = ConsentSession.getLocalization()?.exitButtonBoxDescription ?: ""
        val positive = ConsentSession.getLocalization()?.ok ?: ""
        val negative = ConsentSession.getLocalization()?.cancel ?: ""
        val accentColor = (if (darkModeEnabled)
            ConsentSession.getConfiguration()?.uiConfig?.darkMode?.accentFontColor
        else
            ConsentSession.getConfiguration()?.uiConfig?.normalMode?.accentFontColor)

        val headerColor = (
            if (darkModeEnabled)
                ConsentSession.getConfiguration()?.uiConfig?.darkMode?.headerColor
            else
                ConsentSession.getConfiguration()?.uiConfig?.normalMode?.headerColor
        )

        val androidCustomFont = ConsentSession.getConfiguration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName ?: ""

        ConfirmationDialog(
            this,
            dialogTitle = title,
            dialogDescription = description,
            positiveButtonText = positive,
            negativeButtonText = negative,
            bottomSheetButtonColor = accentColor,
            backgroundColor = headerColor,
            androidCustomFont = androidCustomFont,
            object : ConfirmationDialog.OnConfirmListener {
                override fun onConfirm() {
                    ConsentManager.setPrivacyManagerVisible(false)
                    saveAndExitClicked = true
                    submitConsentAndExit()
                }
            }
        ).show()
    }

    /**
     * Takes the screen state from selectedTab before finishing, launches acceptAll on the main
     * dispatcher, and finishes without waiting for it.
     */
    private fun submitAcceptAllAndExit() {
        val screenState = computeNavState()

        CoroutineScope(Dispatchers.Main).launch {
            ConsentManager.acceptAll(screenState)
        }

        finish()
    }

    // 1 while the notice is shown, 2 on the manager screens
    private fun computeNavState() = when (selectedTab) {
        // For example, selectedTab 3 gives 2 and selectedTab 1 gives 1.
        0, 1 -> 1
        else -> 2
    }

    /**
     * Same flow as accept-all, but the launched call is ConsentManager.denyAll.
     */
    private fun submitDenyAllAndExit() {
        val screenState = computeNavState()

        CoroutineScope(Dispatchers.Main).launch {
            ConsentManager.denyAll(screenState)
        }

        finish()
    }

    /**
     * This and the other notify methods only forward to the current fragment when it is a
     * ManagePreferencesScreen; on any other tab the call is dropped.
     */
    fun onVendorAcceptedNotifyVendorListScreen(id: Int?) {
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.onVendorAcceptedNotifyVendorListScreen(id)
    }

    fun onPurposeAcceptedNotifyVendorListScreen(position: Int?, vendorId: Int?) {
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.onPurposeAcceptedNotifyVendorListScreen(position, vendorId)
    }

    override fun onVendorDetailsClosed() { vendorDetailsOpen = false }

    override fun onPurposeDetailsClosed() { purposeDetailsOpen = false }

    /**
     * Marks purpose details as open and hides the back link while they show; onBackPressed brings
     * it back on return. The three positions are passed unchanged to the fragment.
     */
    override fun onPurposeDetailsOpened(
        position: Int,
        vendorId: Int, position2: Int) {
        purposeDetailsOpen = true
        findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.goToPurposeDetails(position, vendorId, position2)
    }

    /**
     * Must equal the size of the list from createRootFragments: 3 with the notice and 2 without
     * it.
     */
    override val numberOfRootFragments: Int
        get() = if (noticeEnabled) 3 else 2

    /**
     * Builds the whole list on each call and returns one entry. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    override fun getRootFragment(index: Int): Fragment { return createRootFragments()[index] }

    /**
     * Hides the back link, switches to manage preferences, which rebinds the links through
     * applyNavigationLayout, and then asks that fragment to open the purpose details after its own
     * wait.
     */
    override fun onWaitAndOpenPurposeDetails(groupPosition: Int, leftPosition: Int,
                                             rightPosition: Int) {
        findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
        showManagePreferencesTab()
        purposeDetailsOpen = true
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.waitAndGoToPurposeDetails(groupPosition, leftPosition, rightPosition)
    }

    fun onVendorAcceptedNotifyPurposeListScreen(id: Int?) {
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.onVendorAcceptedNotifyPurposeListScreen(id)
    }

    fun onPurposeAcceptedNotifyPurposeListScreen(position: Int?, vendorId: Int?) {
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.onPurposeAcceptedNotifyPurposeListScreen(position, vendorId)
    }

    /**
     * Left empty; each submission passes its own callback object to ConsentManager.
     */
    override fun onConsentResult(
        consentCollected: Boolean,
        errorCode: ConsentChoices?
    ) {
    }

    /**
     * Marks vendor details as open, hides the back link, and forwards the two positions to the
     * fragment.
     */
    override fun onVendorDetailsOpened(groupPosition: Int, leftPosition: Int) {
        vendorDetailsOpen = true
        findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility = View.INVISIBLE
        (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.goToVendorDetails(groupPosition, leftPosition)
    }

    /**
     * Only on the manage-preferences fragment, found by a tag containing that text and then cast,
     * back can be consumed: page 0 with purpose details open returns to the purpose list, and page
     * 1 with vendor details open returns to the vendor list. The fragment's return value becomes
     * the new flag, with false when the cast fails, and the back link is restored. Every other
     * case goes to handleBackNavigation.
     */
    override fun onBackPressed() {
        val topFragment = fragNavManager?.currentFrag
        val isManagePrefs = topFragment?.tag?.contains("ManagePreferences") == true

        val shouldPreventBackPress = isManagePrefs && when {
            (topFragment as? ManagePreferencesScreen)?.currentPage == 0 && purposeDetailsOpen -> {
                purposeDetailsOpen = (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.goBackToPurposeList() ?: false
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility =
                    if (backToNoticeVisible) View.VISIBLE else View.INVISIBLE
                true
            }
            (topFragment as? ManagePreferencesScreen)?.currentPage == 1 && vendorDetailsOpen -> {
               vendorDetailsOpen = (fragNavManager?.currentFrag as? ManagePreferencesScreen)?.goBackToVendorList() ?: false
                findViewById<TextView>(R.id.pmHsFirstNavLink)?.visibility =
                    if (backToNoticeVisible) View.VISIBLE else View.INVISIBLE
                true
            }
            else -> false
        }

        if (!shouldPreventBackPress) {
            handleBackNavigation()
        }
    }

    /**
     * Dark mode is read and the layout set before loadConfiguration, because its callbacks call
     * findViewById and buildUiConfig reads darkModeEnabled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        darkModeEnabled = ViewStyler.isDarkModeEnabled(this.applicationContext)
        setContentView(R.layout.lr_privacy_manager_activity_home_screen)

        loadConfiguration(savedInstanceState)
    }

    /**
     * Cancels a pending logo download and clears ConsentSession, so the session's state lasts only
     * as long as this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        headerLogoJob?.cancel()
        ConsentSession.clear()
    }

    /**
     * The privacy-manager-visible flag follows the activity's started state: on in onStart, off in
     * onStop.
     */
    override fun onStart() {
        super.onStart()
        ConsentManager.setPrivacyManagerVisible(true)
    }

    override fun onStop() {
        super.onStop()
        ConsentManager.setPrivacyManagerVisible(false)
    }

    /**
     * Pairs a UiConfig with the screen whose header view shows the downloaded logo.
     */
    class HeaderLogoLoader(private val config: UiConfig, private val screen: ParentHomeScreen) {

        // Downloads the header logo on the IO dispatcher and shows it; failures are only logged.
        suspend fun loadHeaderLogo(scope: CoroutineScope) {
            try {
                // The download runs on the IO dispatcher and await suspends until it finishes. A
                // null headerLogoUrl gives a null bitmap, which clears the image. Any exception is
                // logged with its localized message.
                val deferredBitmapImage = CoroutineScope(Dispatchers.Main).async(Dispatchers.IO) {
                    config.headerLogoUrl?.let { screen.downloadBitmap(it) }
                }
                val logoImage = deferredBitmapImage.await()
                val layoutLogo = screen.findViewById<ImageView>(R.id.pmHeaderLogoIv)
                layoutLogo.setImageBitmap(logoImage)
            } catch (ex: Exception) {
                val errorMessage = "Error occurred while loading logo image. ${ex.localizedMessage}"
                ErrorLogger.logError(scope, errorMessage)
            }
        }
    }

    /**
     * Submits accept-all with the given choiceId and the manager as event origin. Its callback
     * tracks the button event and then the completion event, whatever the result.
     */
    class AcceptCoroutine(private val choiceId: Int) {

        fun run() {
            ConsentManager.acceptAll(AcceptAllCallback(), choiceId, EventOrigin.MANAGER )
        }

        class AcceptAllCallback: ConsentCallback {
            override fun onConsentResult(success: Boolean, choices: ConsentChoices?) {
                with(ConsentManager){
                    trackEvent(UiEvent.ACCEPT_ALL_BUTTON_CLICKED)
                    trackEvent(UiEvent.USER_ACTION_COMPLETE)
                }
            }
        }
    }
    /**
     * Counterpart of AcceptCoroutine for deny-all: same choiceId and origin, and its callback
     * tracks the deny button event followed by the completion event.
     */
    class DenyCoroutine(private val choiceId: Int) {
        fun run() {
            ConsentManager.denyAll(DenyAllCallback(), choiceId, EventOrigin.MANAGER)
        }

        class DenyAllCallback : ConsentCallback {
            override fun onConsentResult(success: Boolean, choices: ConsentChoices?) {
                with(ConsentManager){
                    trackEvent(UiEvent.DENY_ALL_BUTTON_CLICKED)
                    trackEvent(UiEvent.USER_ACTION_COMPLETE)
                }
            }
        }
    }
}
