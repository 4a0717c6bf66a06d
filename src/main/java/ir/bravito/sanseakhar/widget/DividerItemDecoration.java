/*
 * Draws dividers between neighbouring RecyclerView children: a horizontal one along a child's
 * bottom edge and a vertical one along its right edge. Without overlay, getItemOffsets reserves
 * room equal to the divider sizes and the dividers sit in that room. With overlay, no room is
 * reserved and the dividers cover the last pixels of the child. onDrawOver checks each consecutive
 * pair of children and draws only when both are visible, touch and share elevation. It follows the
 * child's translation and averages the pair's alpha, so dividers move and fade with animated
 * items.
 */
package ir.bravito.sanseakhar.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{

    private final Drawable horizontalDivider;
    /**
     * Either drawable may be null. Its size then becomes 0, which turns that direction off in both
     * drawing and offsets.
     */
    private final Drawable verticalDivider;

    private final int horizontalHeight;
    private final int verticalWidth;

    private boolean overlay=false;
    /**
     * Creates decorator with given drawables for the horizontal and vertical dividers.
     *
     * @param horizontalDivider A drawable used for the horizontal divider
     * @param verticalDivider   A drawable used for the vertical divider
     */
    public DividerItemDecoration(Drawable horizontalDivider, Drawable verticalDivider,boolean overlay) {
        this.horizontalDivider = horizontalDivider;
        this.verticalDivider = verticalDivider;

        this.horizontalHeight = (this.horizontalDivider != null ? this.horizontalDivider.getIntrinsicHeight() : 0);
        this.verticalWidth = (this.verticalDivider != null ? this.verticalDivider.getIntrinsicWidth() : 0);
        this.overlay=overlay;
    }

    public DividerItemDecoration(Drawable divider,boolean overlay)
    {
        // A single drawable is used as the horizontal divider only.
        this(divider,null,overlay);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        final int childCount = parent.getChildCount();
        if (childCount == 0)
            return;

        // Calculate some values we use for optimizing the draws
        final float xComparison = overlay?1:(verticalWidth + 1);
        // Without overlay, neighbours are separated by the reserved divider size, so gaps up to
        // that size count as touching. With horizontalHeight 2 the threshold is 3, so gaps below 3
        // px get a divider. With overlay, only gaps below 1 px qualify.
        final float yComparison = overlay?1:(horizontalHeight + 1);


        // Stops one short because the last child has no next child to pair with.
        for (int i = 0; i < childCount - 1; i++){
            final View cell = parent.getChildAt(i);
            final View neighbour = parent.getChildAt(i + 1);

            if (cell.getVisibility() != View.VISIBLE || neighbour.getVisibility() != View.VISIBLE)
                continue;

            final float cellBottom = cell.getBottom() + ViewCompat.getTranslationY(cell);
            final float neighbourTop = neighbour.getTop() + ViewCompat.getTranslationY(neighbour);
            final float cellRight = cell.getRight() + ViewCompat.getTranslationX(cell);
            final float neighbourLeft = neighbour.getLeft() + ViewCompat.getTranslationX(neighbour);

            if ((horizontalHeight == 0 || Math.abs(neighbourTop - cellBottom) >= yComparison) &&
                    (verticalWidth == 0 || Math.abs(neighbourLeft - cellRight) >= xComparison))
                continue;

            float elevation = ViewCompat.getElevation(cell) + ViewCompat.getTranslationZ(cell);
            float neighbourElevation = ViewCompat.getElevation(neighbour) + ViewCompat.getTranslationZ(neighbour);
            // Pairs whose combined elevation and translationZ differ by 1 or more get no divider.
            if (Math.abs(neighbourElevation - elevation) >= 1f)
                continue;

            float cellAlpha = ViewCompat.getAlpha(cell);
            float neighbourAlpha = ViewCompat.getAlpha(neighbour);

            int translate_x = (int) (ViewCompat.getTranslationX(cell) + 0.5f);
            int translate_y = (int) (ViewCompat.getTranslationY(cell) + 0.5f);

            if (horizontalHeight != 0) { // draw horizontal divider
                int left = cell.getLeft();
                int right = cell.getRight();
                // With overlay, the divider moves up into the child's bottom horizontalHeight
                // pixels. Otherwise it starts at the child's bottom, inside the reserved offset.
                int top = cell.getBottom() - (overlay?horizontalHeight:0);
                int bottom = top + horizontalHeight;

                // 127.5 × (a + b) is the mean alpha scaled to 0–255, so alphas of 1 and 0.5 give
                // 191.
                horizontalDivider.setAlpha((int) (127.5f * (cellAlpha + neighbourAlpha) + 0.5f));
                horizontalDivider.setBounds(left + translate_x, top + translate_y, right + translate_x, bottom + translate_y);
                horizontalDivider.draw(c);
            }

            if (verticalWidth != 0){ // draw vertical divider
                int left = cell.getRight() - (overlay?verticalWidth:0);
                int right = left + verticalWidth;
                int top = cell.getTop();
                int bottom = cell.getBottom();

                verticalDivider.setAlpha((int) (127.5f * (cellAlpha + neighbourAlpha) + 0.5f));
                verticalDivider.setBounds(left + translate_x, top + translate_y, right + translate_x, bottom + translate_y);
                verticalDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if(overlay)
            rect.set(0,0,0,0);
        else
            rect.set(0, 0, verticalWidth, horizontalHeight);
    }


}
