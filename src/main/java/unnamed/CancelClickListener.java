/*
 * One-argument callback that cancels the bottom sheet dialog it was built with whenever it
 * receives a View; the untyped invoke casts its argument to View and returns Unit.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CancelClickListener extends Lambda implements Function1 {
  @Override
  public Object invoke(Object o) {
    invoke((View) o);
    return Unit.INSTANCE;
  }

  public final void invoke(View it) {
    Intrinsics.checkNotNullParameter(it, "it");
    dialog.cancel();
  }

  public CancelClickListener(BottomSheetDialog dialog) {
    super(1);
    this.dialog = dialog;
  }

  public final BottomSheetDialog dialog;
}
