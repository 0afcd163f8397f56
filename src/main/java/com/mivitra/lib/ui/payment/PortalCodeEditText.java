/*
 * Subclass of AppCompatEditText that adds nothing beyond the XML inflation constructor.
 */
package com.mivitra.lib.ui.payment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public final class PortalCodeEditText extends AppCompatEditText {

    /***
     * Constructor from xml
     */
    public PortalCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
