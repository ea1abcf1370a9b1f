// Stand-in for MPAndroidChart 2.x's Legend: only whether it is enabled (stored; never drawn).
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
