// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting): only the members the app calls; it keeps the chart state and draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface IBarDataSet {
    List<Integer> getColors();

    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getEntryIndex(Entry e);

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);
}
