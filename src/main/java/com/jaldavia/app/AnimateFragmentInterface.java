package com.jaldavia.app;

/**
 * Marks a fragment shown as one of the app's main screens. It declares no members: nothing is
 * called through it.
 */
public interface AnimateFragmentInterface {
}
