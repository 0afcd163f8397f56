// Stand-in for the unserved CropIwa library (com.steelkiwi:cropiwa): only the members the app calls.
package com.steelkiwi.cropiwa.config;

import java.util.ArrayList;
import java.util.List;

public class CropIwaOverlayConfig {

    public interface ConfigChangeListener {
        void onConfigChanged();
    }

    private boolean dynamicCrop;
    private final List<ConfigChangeListener> listeners = new ArrayList<>();

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public CropIwaOverlayConfig setDynamicCrop(boolean enabled) {
        this.dynamicCrop = enabled;
        return this;
    }

    public void addConfigChangeListener(ConfigChangeListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void apply() {
        for (ConfigChangeListener listener : new ArrayList<>(listeners)) {
            listener.onConfigChanged();
        }
    }
}
