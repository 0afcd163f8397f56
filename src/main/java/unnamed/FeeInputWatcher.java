/*
 * Text-change handler for the fee edit dialog that enables the confirm button only for usable
 * input. The text must be non-empty and not a lone ".", and when limitActive is set, its parsed
 * value must be at most limitValue.
 */
package unnamed;

import android.view.View;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class FeeInputWatcher extends Lambda implements Function1 {
    public final View btnEdit;
    public final boolean limitActive;
    public final double limitValue;

    @Override
    public Object invoke(Object p1) {
        this.invoke(((String)p1));
        return Unit.INSTANCE;
    }

    public final void invoke(String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        var btnEdit = this.btnEdit;
        Intrinsics.checkNotNullExpressionValue(btnEdit, "btnEdit");
        boolean longer0 = true;
        var canEdit = it.length() > 0;
        // Example: with a limit of 50, "49.5" enables the button, while "60" and "" disable it.
        // Without the limit, any other non-empty text enables it and is not parsed.
        if (!canEdit || Intrinsics.areEqual(it, ".")) {
            longer0 = false;
        } else if (limitActive) {
            longer0 = Double.parseDouble(it) <= limitValue;
        }

        btnEdit.setEnabled(longer0);
    }

    public FeeInputWatcher(View btnEdit, boolean limitActive, double limitValue) {
        super(1);
        this.btnEdit = btnEdit;
        this.limitActive = limitActive;
        this.limitValue = limitValue;
    }
}
