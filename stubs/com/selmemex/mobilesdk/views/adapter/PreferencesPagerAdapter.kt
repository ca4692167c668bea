// Stand-in for the selmemex consent SDK's pager adapter (the SDK core is not in the project).
package com.selmemex.mobilesdk.views.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.selmemex.mobilesdk.ui.fragment.BaseFragment

class PreferencesPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var fragments: List<BaseFragment> = emptyList()

    fun setFragments(fragments: List<BaseFragment>) {
        this.fragments = fragments.toList()
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
