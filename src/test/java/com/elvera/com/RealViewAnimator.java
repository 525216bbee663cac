package com.elvera.com;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own ViewAnimator code run in place of Robolectric's shadow, whose
 * setDisplayedChild does not wrap the index as Android does (the guide would open on page two).
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
