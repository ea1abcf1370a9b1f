// Stand-in for MPAndroidChart 2.x's Legend: the stand-in chart draws no legend, so the setting is ignored.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
