package com.jaldavia.app.flash;

import android.animation.ValueAnimator;

/**
 * Updates the ripple's scale and fades it out as the scale grows.
 */
 class FlashRippleAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
  FlashRipple ripple;

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    ripple.scale = (float) animation.getAnimatedValue();
    // Alpha falls as scale grows and is 0 from scale 1 on. E.g. scale 0.25 gives alpha 191.
    ripple.alpha = (int) (255 * Math.max(0, 1 - ripple.scale));
    ripple.invalidate();
  }
}
