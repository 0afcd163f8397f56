package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.CardType;
import unnamed.FullTextListener;

/**
 * Security code field. Its length follows the card type of the number field (4 digits for AMEX,
 * 3 otherwise) and a full code is reported to the listener as index 2.
 */
public final class CvvEditText extends AppCompatEditText {

    public FullTextListener listener;
    public CardType cardType = CardType.UNKNOWN;

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.getSecurityCodeLength())});
    }

    public final void setCardType(CardType cardType) {
        this.cardType = cardType;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.getSecurityCodeLength())});
    }

    public final void setFullTextListener(FullTextListener listener) {
        this.listener = listener;
    }

    public final boolean isValid() {
        String code = String.valueOf(getText());
        return code.length() == cardType.getSecurityCodeLength() && code.matches("[0-9]+");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (listener != null && cardType != null && text.length() == cardType.getSecurityCodeLength()) {
            listener.focusNextField(2);
        }
    }
}
