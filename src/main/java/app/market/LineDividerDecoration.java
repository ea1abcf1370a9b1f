/*
 * Draws a divider drawable below each attached child of a RecyclerView, spanning the list's width
 * between its left and right padding. It draws after the children, so the divider lies over them.
 */
package app.market;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dornetia.live.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public LineDividerDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.line_dividers);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just past the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
