/*
 * Text field for the cardholder name: it extends the library EditText and, when inflated from XML,
 * switches its input type to plain text.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.mivitra.lib.ui.EditText;

public final class CardHolderEditText extends EditText {

    /***
     * Constructor from xml
     */
    public CardHolderEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureInputType();
    }

    private final void configureInputType() {
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

}
