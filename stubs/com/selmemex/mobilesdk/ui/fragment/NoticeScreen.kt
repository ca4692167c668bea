// Stand-in for the selmemex consent SDK's notice screen (the SDK core is not in the project): the
// notice text and the purposes it asks for; a purpose opens its details in the manager.
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.selmemex.mobilesdk.ConsentSession
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.screen.HomeScreenNavigationListener
import com.selmemex.mobilesdk.styling.ViewStyler

class NoticeScreen : TextScreen() {
    override fun title() = ConsentSession.getLocalization()?.noticeTitle

    override fun body() = ConsentSession.getLocalization()?.noticeText

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val links = view.findViewById<LinearLayout>(R.id.pmTextLinksLayout)
        ConsentSession.getPurposeSelection()?.purposes?.forEachIndexed { position, purpose ->
            val link = layoutInflater.inflate(R.layout.lr_privacy_manager_item_link, links, false) as TextView
            ViewStyler.applyLinkText(link, purpose.name)
            ViewStyler.applyLinkColor(link, ConsentSession.getUiConfig()?.navigationLinkFontColor)
            link.setOnClickListener {
                (activity as? HomeScreenNavigationListener)
                    ?.onWaitAndOpenPurposeDetails(purpose.id, PreferenceListScreen.LIST_PURPOSES, position)
            }
            links.addView(link)
        }
    }
}
