// Part of the stand-in for the selmemex consent SDK (its screens are not in the project): a
// titled text page in the session's colours.
package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selmemex.mobilesdk.ConsentSession
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.styling.ViewStyler

abstract class TextScreen : BaseFragment() {
    override fun getLayout(): Int = R.layout.lr_privacy_manager_fragment_text

    abstract fun title(): String?

    abstract fun body(): String?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = view.findViewById<TextView>(R.id.pmTextTitleTv)
        val body = view.findViewById<TextView>(R.id.pmTextBodyTv)
        title.text = title()
        body.text = body()
        ConsentSession.getUiConfig()?.let {
            ViewStyler.applyBackgroundColor(view, it.backgroundColor)
            ViewStyler.applyTextColor(title, it.tabTitleFontColor)
            ViewStyler.applyTextColor(body, it.paragraphFontColor)
        }
    }
}
