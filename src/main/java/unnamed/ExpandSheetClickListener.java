/*
 * One-argument callback that, given any View, moves the BottomSheetBehavior captured at
 * construction to the expanded state; the View itself is only null-checked, never read.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ExpandSheetClickListener extends Lambda implements Function1 {
  @Override
  public Object invoke(Object o) {
    invoke((View) o);
    return Unit.INSTANCE;
  }

  public final void invoke(View it) {
    Intrinsics.checkNotNullParameter(it, "it");
    BottomSheetBehavior behavior = bottomSheetBehavior;
    // Fails with a Kotlin null-pointer exception if a null behavior was passed to the constructor.
    Intrinsics.checkNotNullExpressionValue(behavior, "behavior");
    // 3 = BottomSheetBehavior.STATE_EXPANDED
    behavior.setState(3);
  }

  public ExpandSheetClickListener(BottomSheetBehavior behavior) {
    super(1);
    this.bottomSheetBehavior = behavior;
  }

  public final BottomSheetBehavior bottomSheetBehavior;
}
