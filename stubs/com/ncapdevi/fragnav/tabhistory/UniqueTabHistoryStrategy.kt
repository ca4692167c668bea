// Stand-in for FragNav's unique tab history (com.ncapdevi:frag-nav, not served): each tab once in
// the history, at the place it was last shown.
package com.ncapdevi.fragnav.tabhistory

import com.ncapdevi.fragnav.FragNavSwitchController

class UniqueTabHistoryStrategy(private val switchController: FragNavSwitchController) {
    private val history = mutableListOf<Int>()

    internal fun onTabSwitched(index: Int) {
        history.remove(index)
        history.add(index)
    }

    /** Switches back to the tab shown before the current one, through the switch controller. */
    internal fun popTab(): Boolean {
        if (history.size < 2) return false
        history.removeAt(history.size - 1)
        switchController.switchTab(history.last(), null)
        return true
    }
}
