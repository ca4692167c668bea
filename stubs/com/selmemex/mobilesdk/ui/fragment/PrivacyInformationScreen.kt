// Stand-in for the selmemex consent SDK's privacy information screen (the SDK core is not in the project).
package com.selmemex.mobilesdk.ui.fragment

import com.selmemex.mobilesdk.ConsentSession

class PrivacyInformationScreen : TextScreen() {
    override fun title() = ConsentSession.getLocalization()?.privacyInformation

    override fun body() = ConsentSession.getLocalization()?.privacyInformationText
}
