/*
 * Adapts a BottomSheetDialog to a Kotlin no-argument function, so passing it as a callback lets
 * the receiver close the sheet; invoke cancels the dialog and returns Unit.
 */
package unnamed;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DismissAction extends Lambda<Unit> implements Function0<Unit> {
    @Override
    public Unit invoke() {
        this.dismiss();
        return Unit.INSTANCE;
    }

    public final void dismiss() {
        dialog.cancel();
    }

    public DismissAction(BottomSheetDialog dialog) {
        super(0);
        this.dialog = dialog;
    }

    public final BottomSheetDialog dialog;
}
