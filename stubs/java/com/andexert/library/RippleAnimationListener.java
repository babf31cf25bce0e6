/*
 * Stand-in for the ripple library's listener: told when a touch's ripple on a RippleView has
 * ended.
 */
package com.andexert.library;

public interface RippleAnimationListener {

    void onRippleAnimationEnd();
}
