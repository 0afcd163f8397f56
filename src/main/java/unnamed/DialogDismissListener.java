/*
 * One-argument callback that dismisses the AlertDialog given at construction when invoked with a
 * View; the generic invoke casts its argument to View and returns Unit.
 */
package unnamed;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener extends Lambda implements Function1 {
  @Override
  public Object invoke(Object o) {
    invoke((View) o);
    return Unit.INSTANCE;
  }

  public final void invoke(View it) {
    Intrinsics.checkNotNullParameter(it, "it");
    alertDialog.dismiss();
  }

  public DialogDismissListener(AlertDialog alertDialog) {
    super(1);
    this.alertDialog = alertDialog;
  }

  public final AlertDialog alertDialog;
}
