// Stand-in for FragNav's transaction options (com.ncapdevi:frag-nav, not served): none are needed.
package com.ncapdevi.fragnav

class FragNavTransactionOptions private constructor() {
    class Builder {
        fun build() = FragNavTransactionOptions()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
