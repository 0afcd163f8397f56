/*
 * Keeps a bottom navigation view clear of snackbars and hides it while content scrolls, as a
 * CoordinatorLayout behavior. The coordinator treats each snackbar layout as a dependency, and the
 * child is lifted by the part of the snackbar that is on screen. Vertical nested scrolls are
 * accepted. A downward consumed scroll slides the child out by its own height, and an upward one
 * slides it back to zero.
 */
package com.mivitra.lib.ui.bottom_navigate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import unnamed.ViewSlideAnimator;

public final class SpaceNavigationViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * Lets the behavior be attached from layout XML; the attributes are ignored.
     */
    public SpaceNavigationViewBehavior(Context context, AttributeSet attrs) {
        super();
    }

    public SpaceNavigationViewBehavior() {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        // Only snackbar layouts count as dependencies, so onDependentViewChanged runs just for
        // them.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        // Example: a snackbar 120 px tall at translationY 0 gives min(0, -120) = -120, which lifts
        // the child 120 px. Once it has slid fully away (translationY 120), the result is 0. The
        // clamp never pushes the child below its rest position.
        child.setTranslationY(Math.min(0.0F, dependency.getTranslationY() - dependency.getHeight()));
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only consumed distance is used, so overscroll is ignored, and a zero delta leaves the
        // child where it is.
        if (dyConsumed > 0) {
            ViewSlideAnimator.instance.slideTo(child, child.getHeight());
        } else if (dyConsumed < 0) {
            ViewSlideAnimator.instance.slideTo(child, 0.0F);
        }

    }

    /**
     * Only an axes value of exactly vertical is accepted here; a combined horizontal-and-vertical
     * mask falls through to the superclass.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        // 2 is the vertical scroll axis
        return axes == 2 || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }
}
