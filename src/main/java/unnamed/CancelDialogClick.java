package unnamed;

import android.view.View;

/**
 * Closes the dialog without applying the selection, leaving the receipt as it was.
 */
public final class CancelDialogClick extends mp1 implements po1 {
    public final t dialog;

    @Override
    public Object invoke(Object p1) {
        this.invoke(((View)p1));
        return ol1.a;
    }

    public final void invoke(View it) {
        lp1.g(it, "it");
        dialog.cancel();
    }

    public CancelDialogClick(t dialog) {
        super(1);
        this.dialog = dialog;
    }
}
