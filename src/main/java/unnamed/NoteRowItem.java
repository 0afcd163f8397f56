/*
 * Builds a list row with a label and a button for adding or editing a free-text note, and opens a
 * bottom sheet to edit it. getView inflates the row, reads any existing note from the item's tag
 * and picks the button text. Tapping the button calls showEditDialog, which gives NoteInputDialog
 * the current note, a DismissAction for closing and a NoteSaveCallback for saving. The note field
 * is shared by getView, showEditDialog and the callback, and each getView call overwrites it from
 * the tag.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

public final class NoteRowItem extends ListItemModel {

    /**
     * Current note text, where null or empty means no note; set from the tag in getView and by the
     * save callback.
     */
    public String note;

    public final Context context;
    public final ModifierRules rules;

    public NoteRowItem(@NotNull Context context, @NotNull ModifierRules rules, @NotNull MenuItem2 item) {
        super(item);
        this.context = context;
        this.rules = rules;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView() {
        final View view = LayoutInflater.from(context).inflate(R.layout.notes_row, null, false);

        TextView tvLeft = view.findViewById(R.id.tv_label);
        // Required items wrap the label in format_required and parse it as HTML; comparing with
        // true treats a null isRequired as not required.
        tvLeft.setText(Intrinsics.areEqual(getItem().isRequired(), true)
                ? HtmlCompat.fromHtml(context.getString(R.string.format_required, rules.getTitleLabel()), HtmlCompat.FROM_HTML_MODE_LEGACY) : rules.getTitleLabel());
        tvLeft.setMaxLines(1);
        tvLeft.setEllipsize(TextUtils.TruncateAt.END);

        Object tag = getTag();
        // A missing or non-String tag counts as no note, so the primary button text is shown.
        note = tag instanceof String ? (String) tag : null;
        boolean noNote = note == null || note.length() == 0;

        TextView btn = view.findViewById(R.id.btn_row);

        if (noNote) {
            btn.setText(rules.getPrimaryButtonText());
        } else {
            btn.setText(rules.getSecondaryButtonText());
        }

        view.findViewById(R.id.btn_row).setOnClickListener(v -> {
            // Passing the inflated row lets the save callback update the button in this same row.
            showEditDialog(view);
        });

        // A null getShowDivider hides the divider, the same as false.
        if (Intrinsics.areEqual(rules.getShowDivider(), true)) {
            view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.view_divider).setVisibility(View.GONE);
        }

        return view;
    }

    @NotNull
    public final ModifierRules getRules() {
        return rules;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    @SuppressLint("InflateParams")
    public final void showEditDialog(View view) {
        // The bottom sheet can only be built from an activity context
        FragmentActivity activity = context instanceof FragmentActivity ? (FragmentActivity) context : null;

        // With a context that is not a FragmentActivity, or with no dialog, tapping does nothing.
        if (activity != null) {
            BottomSheetDialog dialog = UiUtils.createDialog(activity);

            if (dialog != null) {
                View noteDialog;
                // A null note is sent as "", so the dialog always starts from a non-null string.
                noteDialog = new NoteInputDialog(context, rules, getItem(), note == null ? "" : note
                        , new DismissAction(dialog), new NoteSaveCallback(view, dialog)).getView();
                dialog.setContentView(noteDialog);
                // Touches outside the sheet do not close it, so an edit in progress is not lost to
                // a stray tap.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    // Stores the entered note, updates the row button and closes the sheet
    private final class NoteSaveCallback extends Lambda<Unit> implements Function1<String, Unit> {
        @Override
        public Unit invoke(String it) {
            // Throws if the dialog reports a null note.
            Intrinsics.checkNotNullParameter(it, "it");
            setNote(it);
            // Clearing the note stores the empty string and shows the primary button text again.
            boolean hasNote = it.length() > 0;
            // Looks up the button inside the row captured when the dialog opened; if the row has
            // no such button, only the note is stored.
            TextView btn = view.findViewById(R.id.btn_row);
            if (btn != null) {
                if (hasNote) {
                    btn.setText(getRules().getSecondaryButtonText());
                } else {
                    btn.setText(getRules().getPrimaryButtonText());
                }
            }
            // The sheet is cancelled after the note and button text are updated.
            dialog.cancel();
            return Unit.INSTANCE;
        }

        NoteSaveCallback(View view, BottomSheetDialog dialog) {
            super(1);
            this.view = view;
            this.dialog = dialog;
        }

        final View view;
        final BottomSheetDialog dialog;
    }
}
