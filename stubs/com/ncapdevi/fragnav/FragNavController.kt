// Stand-in for FragNav (com.ncapdevi:frag-nav, not served): tabs of root fragments in one
// container; switching hides the current tab's fragment and shows (or first adds) the other's.
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy

class FragNavController(private val fragmentManager: FragmentManager, private val containerId: Int) {

    interface RootFragmentListener {
        val numberOfRootFragments: Int

        fun getRootFragment(index: Int): Fragment
    }

    companion object {
        const val DETACH = 0
    }

    var rootFragmentListener: RootFragmentListener? = null
    var defaultTransactionOptions: FragNavTransactionOptions? = null
    /** DETACH detaches the tab left on a switch; any other strategy hides it. */
    var fragmentHideStrategy: Int = DETACH
    var navigationStrategy: UniqueTabHistoryStrategy? = null

    // Fragments by tab; a tab is added on its first switch
    private val tabs = mutableMapOf<Int, Fragment>()
    private var currentTab = -1
    private var tagCount = 0

    val currentFrag: Fragment?
        get() = tabs[currentTab]

    /**
     * Shows tab index. Fragments the fragment manager restored in the container are removed
     * first: the root fragment listener makes them anew.
     */
    fun initialize(index: Int = 0, savedInstanceState: Bundle? = null) {
        if (savedInstanceState != null) {
            val transaction = fragmentManager.beginTransaction()
            fragmentManager.fragments.filter { it.id == containerId }.forEach { transaction.remove(it) }
            transaction.commitNow()
        }
        tabs.clear()
        currentTab = -1
        switchTab(index)
    }

    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions? = null) {
        if (index == currentTab) return
        val transaction = fragmentManager.beginTransaction()
        currentFrag?.let { if (fragmentHideStrategy == DETACH) transaction.detach(it) else transaction.hide(it) }
        val fragment = tabs[index]
        when {
            fragment == null -> {
                val root = rootFragmentListener!!.getRootFragment(index)
                tabs[index] = root
                transaction.add(containerId, root, root.javaClass.name + ++tagCount)
            }
            fragment.isDetached -> transaction.attach(fragment)
            else -> transaction.show(fragment)
        }
        transaction.commitNow()
        currentTab = index
        navigationStrategy?.onTabSwitched(index)
    }

    /**
     * Tabs hold only their root fragment, so popping goes back to the tab shown before; false when
     * there is none.
     */
    fun popFragment(transactionOptions: FragNavTransactionOptions? = null): Boolean =
        navigationStrategy?.popTab() ?: false
}
