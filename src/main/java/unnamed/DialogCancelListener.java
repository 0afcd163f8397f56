/*
 * Click listener that cancels the given bottom-sheet dialog; the modifier dialog uses it for its
 * close button.
 */
package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogCancelListener implements View.OnClickListener {
    public final BottomSheetDialog dialog;

    public DialogCancelListener(final BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
