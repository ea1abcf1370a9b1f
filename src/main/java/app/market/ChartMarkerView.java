package app.market;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.dornetia.live.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Popup for a highlighted chart point. It shows the value to two decimals and the label for the
 * point's x index.
 */
public class ChartMarkerView extends MarkerView {

    private TextView indicesView;
    ArrayList<String> labels;

    /**
     * Constructor. Sets up the MarkerView with a custom layout resource.
     *
     * @param layoutResource the layout resource to use for the MarkerView
     */
    public ChartMarkerView(Context context, int layoutResource, ArrayList<String> labels) {
        super(context, layoutResource);
        // Kept by reference, not copied. It must hold a label for every x index the chart can
        // highlight.
        this.labels = labels;
        indicesView = (TextView) findViewById(R.id.indices);

    }



    @Override
    public int getXOffset(float xpos) {

        // Near the left edge (under 50 px) the marker starts at the touch point so it does not run
        // off screen.
        if (xpos < 50)
            return 0;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);


        int screenWidth = displaymetrics.widthPixels;

        // Within 50 px of the right edge the marker sits fully to the left of the point; elsewhere
        // it is centred. On a 1080 px screen, xpos 1040 aligns it right and xpos 500 centres it.
        if (screenWidth-xpos < 50 || ((screenWidth-xpos < 0)))
            return -getWidth();

        else
            return -(getWidth() / 2);


    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // set the entry-value as the display text
        NumberFormat df = new DecimalFormat("#0.00");
        // An x index outside labels throws IndexOutOfBoundsException. "#0.00" turns 3.5 into
        // "3.50".
        String date =  labels.get(e.getXIndex());
        indicesView.setText(df.format(e.getVal())+", "+date);

    }
}
