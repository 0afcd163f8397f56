/*
 * Builds the note-entry view for a menu item from the notes_dialog layout. The title comes from
 * the modifier rules, and the text field is prefilled with valueInputted. A length label is filled
 * once at setup and refreshed on every text change, using the same count/limit format. Done passes
 * the field's current text to doneClick, and Cancel invokes cancelClick with no text. Each getView
 * call inflates a fresh view, and its listeners capture that view.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NoteInputDialog extends ListItemModel {

    public final Context context;

    public final ModifierRules rules;

    public final String valueInputted;

    public final Function0<Unit> cancelClick;

    public final Function1<String, Unit> doneClick;

    @Override
    @SuppressLint("InflateParams")
    public View getView() {
        // Inflated with no parent and without attaching, so no layout params from a parent are
        // applied; the SuppressLint covers this.
        View view = LayoutInflater.from(this.context).inflate(R.layout.notes_dialog, null, false);
        // The helper is built only when the context is an Activity; any other context skips it.
        if (context instanceof Activity) {
            new ActivityViewHelper((Activity) context, view);
        }
        TextView textView = view.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvTitle");
        CharSequence title;
        // isRequired is a Boolean, so only TRUE takes this branch; null or FALSE fall back to the
        // plain header label. The required title puts titleLabel into format_required and parses
        // the result as HTML in legacy mode (flag 0).
        if (Intrinsics.areEqual(this.getItem().isRequired(), Boolean.TRUE)) {
            title = HtmlCompat.fromHtml(this.context.getString(R.string.format_required, this.rules.getTitleLabel()), 0);
        } else {
            title = this.rules.getHeaderLabel();
        }

        textView.setText(title);

        // One line, ending in an ellipsis, keeps a long title from wrapping.
        textView = (TextView) view.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvTitle");
        textView.setMaxLines(1);
        textView = (TextView) view.findViewById(R.id.tvTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvTitle");
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView = (TextView) view.findViewById(R.id.tvDone);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvDone");
        textView.setText(this.context.getString(R.string.done));
        textView = (TextView) view.findViewById(R.id.tvCancel);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvCancel");
        textView.setText(this.context.getString(R.string.cancel));
        AppCompatEditText appCompatEditText = view.findViewById(R.id.edtNote);
        Intrinsics.checkNotNullExpressionValue(appCompatEditText, "view.edtNote");
        // The placeholder hint shows only while the field is empty.
        appCompatEditText.setHint(this.rules.getPlaceholder());
        ((AppCompatEditText) view.findViewById(R.id.edtNote)).setText((CharSequence) this.valueInputted);

        // Show the current length against the character limit
        textView = (TextView) view.findViewById(R.id.tvLength);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvLength");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Read after the prefilled value is set, so the first count reflects valueInputted. With
        // 12 characters and a limit of 200 the label reads "12/200"; without a limit the count
        // shows alone.
        Editable note = ((AppCompatEditText) view.findViewById(R.id.edtNote)).getText();
        Object[] lengthArgs = new Object[]{note != null ? Integer.valueOf(note.length()) : null, this.rules.getCharacterLimit()};
        // Arrays.copyOf hands String.format a fresh array holding the same two arguments.
        String length = this.rules.getCharacterLimit() != null ? String.format("%s/%s", Arrays.copyOf(lengthArgs, 2)) : String.valueOf(lengthArgs[0]);
        Intrinsics.checkNotNullExpressionValue(length, "java.lang.String.format(format, *args)");
        textView.setText(length);

        textView = (TextView) view.findViewById(R.id.tvDone);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvDone");
        // Reads the field at click time, so the callback gets whatever the user typed, not
        // valueInputted.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NoteInputDialog.this.getDoneClick().invoke(String.valueOf(((AppCompatEditText) view.findViewById(R.id.edtNote)).getText()));
            }

        };
        textView.setOnClickListener(listener);

        textView = (TextView) view.findViewById(R.id.tvCancel);
        Intrinsics.checkNotNullExpressionValue(textView, "view.tvCancel");
        // Cancel hands back no text; the caller decides what to do with the edit.
        listener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                NoteInputDialog.this.getCancelClick().invoke();
            }

        };
        textView.setOnClickListener(listener);

        AppCompatEditText appCompatEditText2 = (AppCompatEditText) view.findViewById(R.id.edtNote);
        // Only onTextChanged does work; the before and after hooks are empty.
        appCompatEditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView lengthView = (TextView) view.findViewById(R.id.tvLength);
                Intrinsics.checkNotNullExpressionValue(lengthView, "view.tvLength");
                StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                String format = "%s/%s";
                // Recomputes the label in the same way as the initial setup. For example, typing
                // one character at 12/200 makes it read 13/200.
                Object[] args = new Object[]{((AppCompatEditText) view.findViewById(R.id.edtNote)).getText() != null ? ((AppCompatEditText) view.findViewById(R.id.edtNote)).getText().length() : null, NoteInputDialog.this.getRules().getCharacterLimit()};
                String value = NoteInputDialog.this.getRules().getCharacterLimit() != null ? String.format(format, Arrays.copyOf(args, args.length)) : String.valueOf(args[0]);
                Intrinsics.checkNotNullExpressionValue(value, "java.lang.String.format(format, *args)");
                lengthView.setText(value);
            }
        });

        return view;
    }

    @SuppressWarnings("unchecked")
    public NoteInputDialog(Context context, ModifierRules rules, MenuItem2 item, String valueInputted, Function0<Unit> cancelClick, Function1<? super String, Unit> doneClick) {
        // The item goes to the superclass first, because Java requires super to come first; the
        // null checks below run after it.
        super(item);
        // Each check throws when its argument is null, so every field assigned below is non-null.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rules, "rules");
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(valueInputted, "valueInputted");
        Intrinsics.checkNotNullParameter(cancelClick, "cancelClick");
        Intrinsics.checkNotNullParameter(doneClick, "doneClick");
        this.context = context;
        this.rules = rules;
        this.valueInputted = valueInputted;
        this.cancelClick = cancelClick;
        // The cast only narrows the parameter type: a function that accepts a supertype of String
        // accepts every String.
        this.doneClick = (Function1<String, Unit>) doneClick;
    }

    public final Function0<Unit> getCancelClick() {
        return this.cancelClick;
    }

    /**
     * Used by the Done listener at click time.
     */
    public final Function1<String, Unit> getDoneClick() {
        return this.doneClick;
    }

    /**
     * Read by the text watcher on every change to get the character limit.
     */
    public final ModifierRules getRules() {
        return this.rules;
    }
}
