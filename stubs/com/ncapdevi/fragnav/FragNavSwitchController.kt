// Stand-in for FragNav's switch controller (com.ncapdevi:frag-nav, not served).
package com.ncapdevi.fragnav

interface FragNavSwitchController {
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?)
}
