package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * Empties the fee field in the edit dialog. The receipt changes only when the confirm button is
 * pressed.
 */
public final class ClearTextClick extends mp1 implements po1 {
    public final EditText edtOtherFee;

    @Override
    public Object invoke(Object p1) {
        this.invoke(((View)p1));
        return ol1.a;
    }

    public final void invoke(View it) {
        lp1.g(it, "it");
        var edtOtherFee = this.edtOtherFee;
        lp1.f(edtOtherFee, "edtOtherFee");
        edtOtherFee.setText(null);
    }

    public ClearTextClick(EditText edtOtherFee) {
        super(1);
        this.edtOtherFee = edtOtherFee;
    }
}
