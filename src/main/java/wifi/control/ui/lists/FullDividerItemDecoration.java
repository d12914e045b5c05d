/*
 * Paints a divider under each attached row in onDraw, which runs before the rows are drawn, and
 * reserves no space for it.
 */
package wifi.control.ui.lists;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a divider across the full width below every row.
 */
public class FullDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public FullDividerItemDecoration(Context context, int drawableId) {
        mDivider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The divider spans from 0 to the RecyclerView's full width, ignoring its padding.
        int right = parent.getWidth();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            // With a row bottom at 200, a bottomMargin of 8 and a 2 px drawable, the divider
            // covers 208 to 210.
            mDivider.setBounds(0, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
