package unnamed;

import android.view.View;

/**
 * Enables the edit button only for text that is non-empty and not a lone ".". While the cap is
 * active, the value must also be at most limitValue.
 */
public final class FeeInputWatcher extends mp1 implements po1 {
    public final View btnEdit;
    public final boolean limitActive;
    public final double limitValue;

    @Override
    public Object invoke(Object p1) {
        this.invoke(((String)p1));
        return ol1.a;
    }

    public final void invoke(String it) {
        lp1.g(it, "it");
        var btnEdit = this.btnEdit;
        lp1.f(btnEdit, "btnEdit");
        boolean longer0 = true;
        var canEdit = it.length() > 0;
        if (!canEdit || lp1.c(it, ".")) {
            longer0 = false;
        } else if (limitActive) {
            // With a limit of 50, "50" enables the button and "50.01" disables it.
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
