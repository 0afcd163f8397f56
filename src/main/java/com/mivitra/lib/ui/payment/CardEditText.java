/*
 * Card-number field that detects the card type from the typed digits and caps the length at that
 * type's maximum. It marks type-specific gap positions with SpaceSpan, shows the type's icon, and
 * asks the listener to move focus once the field is full. configure must run before any text
 * change, because afterTextChanged and updateCardType fail on a null gateway. For the one gateway
 * name matched case-insensitively, the spans, icon and type-change callback are skipped, while
 * detection, the length cap and the focus move still run.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.FullTextListener;
import unnamed.CardType;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SpaceSpan;

public final class CardEditText extends AppCompatEditText implements TextWatcher {

    public FullTextListener listener;
    public OnCardTypeChangedListener cardTypeListener;
    public String gateway;
    public CardType cardType = CardType.UNKNOWN;

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEditText();
    }

    /**
     * Spans leave the characters unchanged and mark the character before each index; indices past
     * the current length are skipped. Example: length 6 with indices {4, 8, 12} puts one span on
     * range 3 to 4.
     */
    public final void addSpaceSpans(Editable editable, int[] spaceIndices) {
        int maxLength = editable.length();
        for (int point : spaceIndices) {
            if (point <= maxLength) {
                editable.setSpan(new SpaceSpan(0, 1),
                        point - 1, point, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

        boolean frontCardIconAssigned;

        // Runs first so that the spans, icon and length check below use the type of the new text.
        updateCardType();
        Intrinsics.checkNotNull(gateway);
        if (!kotlin.text.StringsKt.equals("Payfort", gateway, true)) {

            int start = 0;
            // Old spans are removed before new ones are added, since edits shift them and
            // re-adding would stack duplicates.
            SpaceSpan[] spans = editable.getSpans(start, editable.length(), SpaceSpan.class);

            for (SpaceSpan span : spans) {
                editable.removeSpan(span);
            }

            addSpaceSpans(editable, cardType.getSpaceIndices());
            // An empty field clears the icon; otherwise the detected type's front image is shown.
            frontCardIconAssigned = editable.length() == 0;

            if (!frontCardIconAssigned) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, cardType.getFrontResource(), 0);
            }
            else{
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        Editable text = this.getText();
        // Focus moves once the length reaches the type's maximum, which the length filter keeps
        // from being exceeded.
        if (text != null && text.length() == cardType.getMaxCardLength() && listener != null) {
            listener.focusNextField(0);
        }
    }

    /**
     * Called from the constructor; registering itself as a TextWatcher routes every edit to
     * afterTextChanged.
     */
    public final void setupEditText() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
    }

    public final void configure(FullTextListener listener, OnCardTypeChangedListener mOnCardTypeChangedListener, String gateway) {
        this.listener = listener;
        this.gateway = gateway;
        this.cardTypeListener = mOnCardTypeChangedListener;
    }

    public final void updateCardType() {
        // A null Editable becomes the string "null" through String.valueOf.
        CardType newCardType = CardType.Companion
                .findByNumber(String.valueOf(getText()));
        // Acting only on a change means the filter reset and the callback happen once per type
        // switch, not on every keystroke.
        if (cardType != newCardType) {
            cardType = newCardType;
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.getMaxCardLength())});
            invalidate();
            Intrinsics.checkNotNull(gateway);
            if (!kotlin.text.StringsKt.equals("Payfort", gateway, true)) {
                OnCardTypeChangedListener changedListener = cardTypeListener;
                if (changedListener != null) {
                    changedListener.onCardTypeChanged(cardType);
                }
            }
        }
    }

    /**
     * Never returns null; an absent Editable yields an empty string.
     */
    public final String getCardNumber() {
        Editable text = getText();
        if (text != null) {
            String cardNumber = text.toString();
            if (cardNumber != null) {
                return cardNumber;
            }
        }
        return "";
    }

    public final CardType getCardType() {
        return this.cardType;
    }

    public final boolean isValid() {
        CardType type = this.cardType;
        // One card type is always reported valid without running its check.
        return type == CardType.UNION_PAY || type.validate(String.valueOf(this.getText()));
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    /**
     * Skips the filter, icon and callback updates, and the next edit re-detects the type and may
     * overwrite it.
     */
    public final void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public interface OnCardTypeChangedListener{
        public void onCardTypeChanged(CardType newCardType);
    }
}
