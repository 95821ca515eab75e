/*
 * Draws a 10-pixel-tall band of coloured stripes, each followed by a 10-pixel white gap, that
 * slides right while running is true. Each onDraw paints 20 stripe-and-gap pairs starting ten
 * stripe widths left of x=0. If running, it then adds speed to scrollOffset and calls invalidate,
 * so the view keeps redrawing itself frame after frame. The offset returns to 0 once it passes the
 * reset bound in onDraw. One random colour is picked at construction, and setMoveColor can replace
 * it.
 */
package com.obnerio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AutoScrollView extends View {
    private int itemWidth;
    private int scrollOffset = 0;
    private Paint stripePaint = null;
    private Paint whitePaint = null;
    private int speed = 8;
    boolean running;

    public AutoScrollView(Context context) {
        super(context);
        initPaints(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    // Picks a random stripe colour
    private int randomColor(){
        int[] colorArray = {Color.RED, Color.GREEN, Color.YELLOW,
                Color.MAGENTA, Color.CYAN, Color.DKGRAY, Color.GRAY};
        // Math.random() is in [0,1), so the index is always 0 to 6 and never runs past the seven
        // colours.
        int index = (int)(Math.random() * colorArray.length);
        return colorArray[index];
    }

    // Stripe width is a quarter of the screen width
    private void initPaints(Context context) {
        // The width comes from the screen, not from this view's measured width; a 1080-pixel-wide
        // screen gives 270-pixel stripe cells.
        itemWidth = context.getResources().getDisplayMetrics().widthPixels / 4;

        stripePaint = new Paint();
        stripePaint.setColor(randomColor());

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This holds once scrollOffset >= 10 * itemWidth + 10; with itemWidth 270 the offset
        // resets when it reaches 2710.
        if (-10 * (itemWidth) - 10 + scrollOffset >= 0) {
            // The leftmost stripe has reached the left edge; start over
            scrollOffset = 0;
        }
        // Stripes from -10 to 9, each preceded by a 10px white gap
        for (int i = -10; i < 10; i++) {
            // The white gap fills the 10 pixels just left of cell i's start.
            canvas.drawRect(i * itemWidth - 10 + scrollOffset, 0, i * itemWidth + scrollOffset, 10, whitePaint);
            // The stripe runs from the cell start to 10 pixels short of the next cell, so stripe
            // plus the next gap fills exactly itemWidth.
            canvas.drawRect(i * itemWidth + scrollOffset, 0, (i + 1) * itemWidth - 10 + scrollOffset, 10, stripePaint);
        }
        if (running) {
            // Calling invalidate from onDraw schedules the next frame; when running turns false,
            // the offset stays where it stopped.
            scrollOffset += speed;
            invalidate();
        }
    }

    /**
     * The new colour shows on the next draw, since no invalidate is called here.
     */
    public void setMoveColor(int moveColor) {
        if (stripePaint != null) {
            stripePaint.setColor(moveColor);
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
