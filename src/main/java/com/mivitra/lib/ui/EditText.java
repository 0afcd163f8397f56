/*
 * Edit text that installs an input filter on most input types and reads start, top, end, bottom
 * and background drawables from layout attributes. The constructor runs init and then
 * applyDrawables. The view registers itself as its own text watcher, but its three watcher
 * callbacks add nothing beyond the base behaviour.
 */
package com.mivitra.lib.ui;

import com.mivitra.applecabs.driver.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.InputFilterImpl;
import androidx.appcompat.content.res.AppCompatResources;

public class EditText extends AppCompatEditText implements TextWatcher {
  public final InputFilterImpl filter = new InputFilterImpl();
  
  public EditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
    applyDrawables(context, attrs);
  }
  
  public final void init() {
    addTextChangedListener(this);
    // Email address fields stay unfiltered.
    if (getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)) {
      // setFilters replaces the whole filter array, so a limit from android:maxLength is dropped
      // for filtered fields; the type check is an exact match, so an email field that also carries
      // another flag, such as capitalisation, still gets the filter.
      setFilters(new InputFilter[]{filter});
    }
  }
  
  @SuppressLint("CustomViewStyleable")
  public final void applyDrawables(Context context, AttributeSet attrs) {
    // With no attributes nothing is read and the default drawables stay.
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextView);
      Drawable start;
      Drawable end;
      Drawable bottom;
      Drawable top;
      Drawable background;
      // From API 21 the typed array resolves each drawable itself; below it, each resource id is
      // resolved through AppCompatResources instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        start = ta.getDrawable(R.styleable.TextView_drawableStartCompat);
        end = ta.getDrawable(R.styleable.TextView_drawableEndCompat);
        bottom = ta.getDrawable(R.styleable.TextView_drawableBottomCompat);
        top = ta.getDrawable(R.styleable.TextView_drawableTopCompat);
        background = ta.getDrawable(R.styleable.TextView_backgroundCompat);
      } else {
        // -1 stands for an absent attribute, which leaves that slot null.
        int startId = ta.getResourceId(R.styleable.TextView_drawableStartCompat, -1);
        int endId = ta.getResourceId(R.styleable.TextView_drawableEndCompat, -1);
        int bottomId = ta.getResourceId(R.styleable.TextView_drawableBottomCompat, -1);
        int topId = ta.getResourceId(R.styleable.TextView_drawableTopCompat, -1);
        int backgroundId = ta.getResourceId(R.styleable.TextView_backgroundCompat, -1);
        start = startId != -1 ? AppCompatResources.getDrawable(context, startId) : null;
        end = endId != -1 ? AppCompatResources.getDrawable(context, endId) : null;
        bottom = bottomId != -1 ? AppCompatResources.getDrawable(context, bottomId) : null;
        top = topId != -1 ? AppCompatResources.getDrawable(context, topId) : null;
        background = backgroundId != -1 ? AppCompatResources.getDrawable(context, backgroundId) : null;
      }
      
      // All four relative slots are replaced, so a null slot removes a drawable set there earlier.
      setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
      // A missing background attribute keeps the background the view already has.
      if (background != null) {
        setBackground(background);
      }
      ta.recycle();
    }
  }
  
  @Override
  public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
  }
  
  @Override
  public void afterTextChanged(Editable s) {}
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
