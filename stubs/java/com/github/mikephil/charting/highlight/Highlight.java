// Stand-in for MPAndroidChart 2.x's Highlight: the highlighted point handed to a MarkerView. The
// stand-in chart never highlights, so it carries nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
