// Stand-in for the DranoFen SDK's OrientationListener (orientation changes of expanded ads; the
// stand-in bridge never expands one).
package com.dranofen.mobile360sdk.core;

class OrientationListener {

    OrientationListener(BaseAdView view) {
    }
}
