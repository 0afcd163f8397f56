/*
 * Text view that reads start, top, end, bottom and background drawables from layout attributes and
 * applies them once in its constructor, picking how to load them by API level.
 */
package com.mivitra.lib.ui;

import com.mivitra.applecabs.driver.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.appcompat.content.res.AppCompatResources;

public class TextView extends AppCompatTextView {
  
  public TextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyDrawables(context, attrs);
  }
  
  public final void applyDrawables(Context context, AttributeSet attrs) {
    // Without attributes nothing is read and the defaults stay.
    if (attrs != null) {
      TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextView);
      Drawable start;
      Drawable end;
      Drawable bottom;
      Drawable top;
      Drawable background;
      // API 21 and above loads drawables straight from the typed array; older versions take each
      // resource id and resolve it through AppCompatResources.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        start = ta.getDrawable(R.styleable.TextView_drawableStartCompat);
        end = ta.getDrawable(R.styleable.TextView_drawableEndCompat);
        bottom = ta.getDrawable(R.styleable.TextView_drawableBottomCompat);
        top = ta.getDrawable(R.styleable.TextView_drawableTopCompat);
        background = ta.getDrawable(R.styleable.TextView_backgroundCompat);
      } else {
        // A missing attribute gives -1 and so a null drawable for that slot.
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
      
      // All four relative slots are replaced, so a null one removes any drawable set earlier, for
      // example from android:drawableStart.
      setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
      // A missing background attribute leaves the current background as it is.
      if (background != null) {
        setBackground(background);
      }
      // Recycling returns the typed array to the system, so it must not be read after this.
      ta.recycle();
    }
  }
}
