// Stand-in for silvestrpredko's DotProgressBar: a plain View in the place of the animated dots.
package com.github.silvestrpredko.dotprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressBar extends View {

    public DotProgressBar(Context context) {
        super(context);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
