// Stand-in for the DranoFen SDK's PropertyKeys: the MRAID property names (of the MRAID standard) by
// the codes the ad view uses.
package com.dranofen.mobile360sdk.core;

import android.util.SparseArray;

final class PropertyKeys {

    static final SparseArray<String> expand = new SparseArray<>();
    static final SparseArray<String> resize = new SparseArray<>();
    static final SparseArray<String> calendar = new SparseArray<>();

    static {
        expand.put(241, "width");
        expand.put(242, "height");
        resize.put(281, "width");
        resize.put(282, "height");
        resize.put(284, "offsetX");
        resize.put(285, "offsetY");
        calendar.put(331, "start");
        calendar.put(332, "location");
        calendar.put(333, "description");
        calendar.put(334, "transparency");
        calendar.put(335, "status");
    }

    private PropertyKeys() {
    }
}
