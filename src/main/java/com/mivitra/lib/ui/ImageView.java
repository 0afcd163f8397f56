package com.mivitra.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

public final class ImageView
  extends AppCompatImageView
{
  public ImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  /**
   * Loads the resource through the image request builder instead of setting it directly.
   */
  @Override
  public void setImageResource(int resId)
  {
    // super.setImageResource is not called, so the image shown comes only from this request chain
    // targeted at this view.
    Glide.with(this.getContext()).load(resId).into(this);
  }
}
