package com.jaldavia.app.flash;

import android.animation.Animator;

/**
 * Notifies the ripple's listener when the ripple animation ends and starts the shrink animation.
 */
class FlashRippleEndListener implements Animator.AnimatorListener {
  FlashRipple ripple;

  @Override public void onAnimationStart(Animator animation) {

  }

  /**
   * The listener is notified before the shrink starts, so it sees the finished ripple first.
   */
  @Override public void onAnimationEnd(Animator animation) {
    // Alert the listener that the ripple has finished.
    if (ripple.listener != null) {
      ripple.listener.onRippleComplete(ripple);
    }

    // Start the shrink animation.
    ripple.animateRipple();
  }

  @Override public void onAnimationCancel(Animator animation) {

  }

  @Override public void onAnimationRepeat(Animator animation) {

  }
}
