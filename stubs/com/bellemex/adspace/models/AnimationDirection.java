// Stand-in for the Bellemex SDK's AnimationDirection, named by AdAnimationEventListener (the stand-in
// AdSpace never expands, so no direction is ever given).
package com.bellemex.adspace.models;

public enum AnimationDirection {
}
