/*
 * Click handler object that empties the EditText it was built with, and uses the clicked View only
 * for a null check. showEditDialog attaches it to the clear icon of the fee dialog.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ClearTextClick extends Lambda implements Function1 {
    public final EditText edtOtherFee;

    @Override
    public Object invoke(Object p1) {
        this.invoke(((View)p1));
        return Unit.INSTANCE;
    }

    public final void invoke(View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        var edtOtherFee = this.edtOtherFee;
        Intrinsics.checkNotNullExpressionValue(edtOtherFee, "edtOtherFee");
        // Passing null to setText leaves the field with empty text.
        edtOtherFee.setText(null);
    }

    public ClearTextClick(EditText edtOtherFee) {
        super(1);
        this.edtOtherFee = edtOtherFee;
    }
}
