/*
 * Draws a row of count copies of one Drawable, centred inside the padding, and marks the copy at
 * the selection index with the selected state. The count, gap and drawable setters store the value
 * and then request a new layout and a redraw. setSelection only redraws, because onMeasure does
 * not depend on it. onMeasure sizes the view from the drawable's intrinsic size, the count and the
 * gap. onDraw reuses the single drawable for every slot by moving its bounds and changing its
 * state before each draw.
 */
package com.obnerio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IndicatorView extends View {
    /**
     * setCount keeps count at zero or above, interval is the gap in pixels between neighbouring
     * indicators, and selection is -1 when no indicator is marked.
     */
    private int count, interval, selection;

    private Drawable indicatorDrawable;

    public IndicatorView(Context context) {
        super(context);

        // init selection
        resetSelection();
    }

    private void resetSelection() {
        // No loop index in onDraw equals -1, so no indicator gets the selected state until
        // setSelection is called.
        selection = -1;
    }

    private void redraw() {
        invalidate();
    }

    private void relayout () {
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no drawable or a zero count there is nothing to draw, and returning here also keeps
        // count - 1 below from producing a negative gap total.
        if (indicatorDrawable == null || count == 0)
            return ;

        int indicatorWidth = indicatorDrawable.getIntrinsicWidth(),
            indicatorHeight = indicatorDrawable.getIntrinsicHeight();
        // Centres the whole row horizontally: for example, 200 px of inner width, 5 indicators of
        // 20 px and a 10 px gap give (200 - 100 - 40) / 2 = 30, and the left padding is then
        // added.
        int left = (
                ((
                        (getWidth() - getPaddingLeft() - getPaddingRight()) // [the] total width
                            - (count * indicatorWidth) // [the] total indicator width
                            - (interval * (count - 1)) // [the] total interval width
                ) / 2) // Current width
                + getPaddingLeft());
        int top = (
                ((
                        (getHeight() - getPaddingTop() - getPaddingBottom()) // [the] total height
                            - indicatorHeight // [the] indicator height
                ) / 2) // Current height
                + getPaddingTop());

        int maxWidth = (getRight() - getPaddingRight()),
            maxHeight = (getBottom() - getPaddingBottom());
        for (int i = 0; i < count; i++) {
            indicatorDrawable.setBounds(left, top, Math.min(left + indicatorWidth, maxWidth), Math.min(top + indicatorHeight, maxHeight));
            // One drawable serves every slot, so its state is set on each pass; otherwise the
            // selected state from the marked slot would carry over to the slots drawn after it.
            if (i == selection)
                indicatorDrawable.setState(new int[] {android.R.attr.state_selected});
            else
                indicatorDrawable.setState(null);
            indicatorDrawable.draw(canvas);

            // Steps to the next slot by one indicator width plus one gap.
            left += indicatorWidth + interval;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width falls back to the content width when the parent gives no limit, and height falls
        // back to the padded drawable height unless the parent fixes it exactly.
        int measuredWidth, measuredHeight;


        // If width is not AT_MOST | EXACTLY
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Get width
            measuredWidth = (
                    ((indicatorDrawable == null ? 0 : indicatorDrawable.getIntrinsicWidth()) * count)
                        + (interval * (count - 1))
                        + getPaddingLeft()
                        + getPaddingRight());
        } else {
            // With EXACTLY the parent's size is used as given, and with AT_MOST it is capped to
            // the content width, for example 5 × 20 + 4 × 10 + padding.
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
                int currentWidth = (
                        ((indicatorDrawable == null ? 0 : indicatorDrawable.getIntrinsicWidth()) * count)
                                + (interval * (count - 1))
                                + getPaddingLeft()
                                + getPaddingRight());
                measuredWidth = Math.min(currentWidth, measuredWidth);
            }
        }

        // Only one indicator height is needed because every indicator sits in a single row.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            measuredHeight = getPaddingTop() + (indicatorDrawable != null ? indicatorDrawable.getIntrinsicHeight() : 0) + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                int size = MeasureSpec.getSize(heightMeasureSpec);
                measuredHeight = Math.min(size, measuredHeight);
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCount(int count) {
        // Negative counts are treated as zero, and an unchanged count returns without a relayout
        // or redraw.
        if (count <= 0) count = 0;
        if (count != this.count) {
            this.count = count;

            // relayout
            relayout();

            // Redraw
            redraw();
        }
    }

    /**
     * Relayout happens even when the same drawable is passed again, since a new drawable can
     * change the intrinsic size that onMeasure uses.
     */
    public void setIndicatorDrawable(Drawable drawable) {
        this.indicatorDrawable = drawable;

        // relayout
        relayout();

        // Redraw
        redraw();
    }

    public void setInterval(int interval) {
        if (interval != this.interval) {
            this.interval = interval;

            // relayout
            relayout();

            // Redraw
            redraw();
        }
    }

    /**
     * The index is not range-checked: a value outside 0..count-1 leaves every indicator
     * unselected.
     */
    public void setSelection(int index) {
        if (index != selection) {
            selection = index;

            // Redraw
            redraw();
        }
    }
}
