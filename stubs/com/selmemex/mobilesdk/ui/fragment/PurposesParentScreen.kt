// Stand-in for the selmemex consent SDK's purposes page (the SDK core is not in the project):
// purposes and special features with switches, features for information.
package com.selmemex.mobilesdk.ui.fragment

import android.widget.LinearLayout
import com.selmemex.mobilesdk.ConsentSession
import com.selmemex.mobilesdk.model.Feature
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.SpecialFeature
import com.selmemex.mobilesdk.screen.HomeScreenNavigationListener

class PurposesParentScreen : PreferenceListScreen() {

    override fun fillList(list: LinearLayout) {
        val selection = ConsentSession.getPurposeSelection() ?: return
        val texts = ConsentSession.getLocalization()
        addHeader(list, texts?.purposes)
        selection.purposes.forEachIndexed { position, purpose ->
            addRow(list, purpose.formattedName, Purpose.getIconById(purpose.id), purpose.id in ConsentSession.getPurposeConsents(),
                { ConsentSession.setPurposeConsent(purpose.id, it) }) { open(purpose.id, LIST_PURPOSES, position) }
        }
        addHeader(list, texts?.specialFeatures)
        selection.specialFeatures.forEachIndexed { position, feature ->
            addRow(list, feature.formattedName, SpecialFeature.getIconById(feature.id), feature.id in ConsentSession.getSpecialFeatureOptIns(),
                { ConsentSession.setSpecialFeatureOptIn(feature.id, it) }) { open(feature.id, LIST_SPECIAL_FEATURES, position) }
        }
        addHeader(list, texts?.features)
        selection.features.forEachIndexed { position, feature ->
            addRow(list, feature.formattedName, Feature.getIconById(feature.id), null, {}) { open(feature.id, LIST_FEATURES, position) }
        }
    }

    private fun open(id: Int, listOf: Int, position: Int) {
        (activity as? HomeScreenNavigationListener)?.onPurposeDetailsOpened(id, listOf, position)
    }

    /** Back at the list, as the purposes tab shows it first. */
    fun startingState() {
        showList()
        (activity as? HomeScreenNavigationListener)?.onPurposeDetailsClosed()
    }

    fun onPurposeAcceptedNotifyPurposeListScreen(id: Int?, listOf: Int?) = showList()

    fun onVendorAcceptedNotifyPurposeListScreen(id: Int?) = showList()
}
