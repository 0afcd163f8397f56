// Stand-in for the unserved MPAndroidChart library (com.github.mikephil.charting): only the members the app calls; it keeps the chart state and draws nothing.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
    private String text = "Description Label";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
