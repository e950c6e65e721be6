/*
 * Animates a pie chart. setData lays the given slices end to end from angle zero and wraps each
 * one in a new slice that starts empty. Each onDraw steps every unfinished slice once, draws all
 * of them as filled wedges in a square fitted inside the padding, and asks for another frame while
 * any slice moved. The animation therefore advances one step per frame and stops by itself, and
 * calling setData again restarts it from empty.
 */
package letest.ncertbooks.piechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its slices as arcs of one circle, starting at the top, and steps each slice from zero
 * towards its target angles on every frame until all of them have arrived.
 */
public class PieView extends View {

    private static final int[] COLORS = {Color.parseColor("#4CAF50"), Color.parseColor("#F44336"),
            Color.parseColor("#9E9E9E")};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    List<PieSlice> slices = new ArrayList<>();

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each entry's sweep sets its share of the circle; the slices then grow from zero to it.
     */
    public void setData(List<PieSlice> data) {
        List<PieSlice> animated = new ArrayList<>();
        float start = 0;
        for (PieSlice target : data) {
            // Gives each target its running range: sweeps of 90 and 270 give 0 to 90 and 90 to
            // 360.
            target.setCurrent(start, start + target.getSweep());
            animated.add(new PieSlice(0, 0, target));
            start += target.getSweep();
        }
        slices = animated;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Takes the smaller padded side: a 400 by 300 view with 10 padding all round gives a 280
        // square.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
        boolean moving = false;
        for (int i = 0; i < slices.size(); i++) {
            PieSlice slice = slices.get(i);
            // Stepped before drawing: a new slice's sweep is its target's until its first step.
            if (!slice.isAtTarget()) {
                slice.step();
                moving = true;
            }
            paint.setColor(COLORS[i % COLORS.length]);
            // Subtracting 90 moves angle zero from three o'clock to the top.
            canvas.drawArc(bounds, slice.getStart() - 90, slice.getSweep(), true, paint);
        }
        if (moving) {
            postInvalidateOnAnimation();
        }
    }
}
