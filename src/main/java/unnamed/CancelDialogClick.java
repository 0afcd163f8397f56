/*
 * Click handler object that closes the AlertDialog it was built with. It takes a non-null View and
 * returns Unit, so it fits a Kotlin one-argument function slot. The services dialog in
 * FeeAdjustFragment uses it for its cancel button.
 */
package unnamed;

import android.view.View;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class CancelDialogClick extends Lambda implements Function1 {
    public final AlertDialog dialog;

    @Override
    public Object invoke(Object p1) {
        this.invoke(((View)p1));
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        dialog.cancel();
    }

    public CancelDialogClick(AlertDialog dialog) {
        super(1);
        this.dialog = dialog;
    }
}
