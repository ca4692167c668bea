// Stand-in for the Bellemex SDK's AdAnimationEventListener: an AdSpace's animations, expands,
// collapses and resizes.
package com.bellemex.interfaces;

import com.bellemex.AdSpace;
import com.bellemex.adspace.models.AnimationDirection;

public interface AdAnimationEventListener {

    void onAnimatingOut(AdSpace adSpace, int x, int y, int width, int height);

    void onAnimatedOut(AdSpace adSpace, int x, int y, int width, int height);

    void onAnimatingIn(AdSpace adSpace, int x, int y, int width, int height);

    void onAnimatedIn(AdSpace adSpace, int x, int y, int width, int height);

    void onAdExpanded(AdSpace adSpace, AnimationDirection direction, int width, int height);

    void onAdCollapsed(AdSpace adSpace, AnimationDirection direction, int width, int height);

    void onAdResized(AdSpace adSpace, int width, int height);
}
