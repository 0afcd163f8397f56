// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting): only the members the app calls; it keeps the chart state and draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface IMarker {
    void refreshContent(Entry e, Highlight highlight);
}
