/*
 * Builds one labelled text-entry row from a layout and a set of rules: icon, character limit,
 * required marker, divider, placeholder and keyboard type. A TextWatcher then keeps the model's
 * tag equal to the typed text, refreshes a length counter, shows or hides the required-field
 * error, and reports a CHANGE action with the text to the callback. The watcher is attached before
 * the field is prefilled from the tag, so the prefill passes through it once.
 */
package unnamed;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import kotlin.jvm.functions.Function1;

public final class TextFieldView extends ListItemModel {
    public final Context context;
    public final ModifierRules rules;

    public final ModifierRules getRules() {
        return this.rules;
    }

    @Override
    @SuppressLint({"InflateParams"})
    public View getView() {
        // keeps the required-field error hidden until the text has been edited once
        final boolean[] isInitialLoad = {true};
        LayoutInflater from = LayoutInflater.from(this.context);
        int i = 0;
        // Inflated with no parent and not attached, which is why the InflateParams lint warning is
        // suppressed.
        final View inflate = from.inflate(R.layout.text_area_row, null, false);
        // A drawable id of 0 means no icon; any other id is shown at the label's start edge.
        if (this.rules.drawableIdForList() != 0) {
            ((TextView) inflate.findViewById(R.id.tv_label)).setCompoundDrawablesRelativeWithIntrinsicBounds(this.rules.drawableIdForList(), 0, 0, 0);
        }
        Integer characterLimit = this.rules.getCharacterLimit();
        if (characterLimit != null) {
            int intValue = characterLimit.intValue();
            EditText editText = (EditText) inflate.findViewById(R.id.edt_content);
            // The length filter caps typed and pasted input at the limit; it replaces any filters
            // the layout had set.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intValue)});
        }
        boolean showError = false;
        // The flag was set true just above and has not changed yet, so this block does not run
        // while the view is being built.
        if (!isInitialLoad[0] && Boolean.TRUE.equals(getItem().isRequired())) {
            EditText editText2 = (EditText) inflate.findViewById(R.id.edt_content);
            CharSequence text = editText2.getText();
            showError = text == null || text.length() == 0;
        }
        // On build showError is still false, so the error view always starts hidden.
        if (showError) {
            TextView textView = (TextView) inflate.findViewById(R.id.tv_error);
            textView.setVisibility(View.VISIBLE);
            TextView textView2 = (TextView) inflate.findViewById(R.id.tv_error);
            textView2.setText(this.rules.getErrorMessage());
        } else {
            TextView textView6 = (TextView) inflate.findViewById(R.id.tv_error);
            textView6.setVisibility(View.GONE);
        }
        TextView textView3 = (TextView) inflate.findViewById(R.id.tv_label);
        // A required field's label is built from the format_required string with the title
        // inserted and parsed as HTML; otherwise the plain title is used.
        textView3.setText(Boolean.TRUE.equals(getItem().isRequired()) ? HtmlCompat.fromHtml(this.context.getString(R.string.format_required, new Object[]{this.rules.getTitleLabel()}), 0) : this.rules.getTitleLabel());
        TextView textView4 = (TextView) inflate.findViewById(R.id.tv_label);
        textView4.setMaxLines(1);
        TextView textView5 = (TextView) inflate.findViewById(R.id.tv_label);
        textView5.setEllipsize(TextUtils.TruncateAt.END);
        View findViewById = inflate.findViewById(R.id.viewLine);
        // Only an explicit TRUE keeps the divider; null or false sets 8, which is View.GONE, while
        // 0 is View.VISIBLE.
        if (!Boolean.TRUE.equals(this.rules.getShowDivider())) {
            i = 8;
        }
        findViewById.setVisibility(i);
        EditText editText3 = (EditText) inflate.findViewById(R.id.edt_content);
        editText3.setHint(this.rules.getPlaceholder());
        // input types: 3 = phone, 8194 = decimal number, 131073 = multi-line text
        String keyboardType = this.rules.getKeyboardType();
        if (keyboardType != null) {
            // Works like a string switch: the hash picks a branch and equals confirms it, so an
            // unknown type, or a different string with the same hash, falls back to multi-line
            // text.
            int hashCode = keyboardType.hashCode();
            if (hashCode != -1984161918) {
                if (hashCode == -1280123835 && keyboardType.equals("phonePad")) {
                    EditText editText4 = (EditText) inflate.findViewById(R.id.edt_content);
                    editText4.setInputType(3);
                } else {
                    EditText editText8 = (EditText) inflate.findViewById(R.id.edt_content);
                    editText8.setInputType(131073);
                }
            } else if (keyboardType.equals("decimalPad")) {
                EditText editText5 = (EditText) inflate.findViewById(R.id.edt_content);
                editText5.setInputType(8194);
            } else {
                EditText editText9 = (EditText) inflate.findViewById(R.id.edt_content);
                editText9.setInputType(131073);
            }
        } else {
            EditText editText6 = (EditText) inflate.findViewById(R.id.edt_content);
            editText6.setInputType(131073);
        }
        ((EditText) inflate.findViewById(R.id.edt_content)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // The tag holds the current text and is what gets prefilled the next time getView
                // builds this row.
                TextFieldView.this.setTag(sequence != null ? sequence.toString() : null);
                EditText contentView = (EditText) inflate.findViewById(R.id.edt_content);
                // With a limit, the counter reads as current length over limit, e.g. 12 characters
                // with a limit of 140 gives "12/140". Without one it shows the length alone.
                Integer limit = TextFieldView.this.getRules().getCharacterLimit();
                String length = limit != null ? String.format("%s/%s", contentView.getText().length(), limit) : String.valueOf(contentView.getText().length());
                TextView lengthView = (TextView) inflate.findViewById(R.id.tv_length);
                lengthView.setText(length);
                boolean showTextError = false;
                // The prefill at the end of getView fires this once while the flag is still true,
                // so no error appears then; the flag is cleared below, and from then on emptying a
                // required field shows the error.
                if (!isInitialLoad[0] && Boolean.TRUE.equals(TextFieldView.this.getItem().isRequired())) {
                    EditText editText = (EditText) inflate.findViewById(R.id.edt_content);
                    CharSequence text = editText.getText();
                    showTextError = text == null || text.length() == 0;
                }
                if (showTextError) {
                    TextView errorView = (TextView) inflate.findViewById(R.id.tv_error);
                    errorView.setVisibility(View.VISIBLE);
                    TextView errorView2 = (TextView) inflate.findViewById(R.id.tv_error);
                    errorView2.setText(TextFieldView.this.getRules().getErrorMessage());
                } else {
                    TextView errorView = (TextView) inflate.findViewById(R.id.tv_error);
                    errorView.setVisibility(View.GONE);
                }
                // Cleared only after the error check, so exactly one change, the first, skips
                // validation.
                isInitialLoad[0] = false;
                // String.valueOf on a null tag yields the text "null", so the callback always
                // receives a non-null string.
                Function1 listener = TextFieldView.this.getCallback();
                if (listener != null) {
                    listener.invoke(new Pair<>(ClickAction.CHANGE, String.valueOf(TextFieldView.this.getTag())));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }
        });
        // Runs after the listener is attached, so the prefilled text also updates the counter and
        // is reported to the callback.
        EditText editText7 = (EditText) inflate.findViewById(R.id.edt_content);
        Object tag = getTag();
        editText7.setText(tag != null ? tag.toString() : null);
        return inflate;
    }

    public TextFieldView(Context context, ModifierRules rules, MenuItem2 item) {
        super(item);
        this.context = context;
        this.rules = rules;
    }
}
