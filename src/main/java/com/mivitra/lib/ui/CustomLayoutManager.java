/*
 * Linear layout manager that lays out children as the base class does but logs and swallows an
 * IndexOutOfBoundsException thrown during layout.
 */
package com.mivitra.lib.ui;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager
{
  
  public CustomLayoutManager(Context context)
  {
    super(context);
  }
  
  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
  {
    // When the exception is caught, the pass ends wherever the base class stopped and only the
    // message is logged.
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException ex) {
      Log.e("buggg--IndexOutOfBounds", ex.getMessage());
    }
  }
}
