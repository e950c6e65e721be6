/*
 * Models one slice of an animated pie chart. A slice holds its label, an item count, a sweep in
 * degrees, and a current and a target pair of start and end angles. An animating copy is built
 * from a slice whose current angles become the target. step() is then called repeatedly to move
 * the current angles toward that target by speed degrees per call, until isAtTarget() reports
 * true.
 */
package letest.ncertbooks.piechart;

import java.io.Serializable;

public class PieSlice implements Serializable {
    private String label;
    private float targetStart;
    private float targetEnd;
    private float currentStart;
    private float currentEnd;
    private float sweep;
    private int count;
    int speed = 5;

    public PieSlice(float sweep) {
        this(sweep, null, 0);
    }

    PieSlice(float sweep, String label, int count) {
        // Converts a percentage into degrees: a sweep of 25 becomes 360 * 25 / 100 = 90.
        this.sweep = 360.0f * sweep / 100.0f;
        this.label = label;
        this.count = count;
    }

    /**
     * The target is taken from the other slice's current angles through getStart/getEnd. This
     * slice starts at startAngle/endAngle and animates toward them.
     */
    PieSlice(float startAngle, float endAngle, PieSlice targetPieSlice) {
        currentStart = startAngle;
        currentEnd = endAngle;
        targetStart = targetPieSlice.getStart();
        targetEnd = targetPieSlice.getEnd();
        sweep = targetPieSlice.getSweep();
        label = targetPieSlice.getLabel();
        count = targetPieSlice.getCount();
    }

    private float moveTowards(float current, float target, int moveSpeed) {
        if (current < target) {
            current = current + moveSpeed;
        } else if (current > target) {
            current = current - moveSpeed;
        }
        // Snaps to the target when within one step so the angle never oscillates around it. For
        // example, current 88, target 90, speed 5 gives 93, and |90 - 93| = 3 < 5 returns 90.
        return Math.abs(target - current) < moveSpeed ? target : current;
    }

    void setCurrent(float current, float currentEnd) {
        this.currentStart = current;
        this.currentEnd = currentEnd;
    }

    boolean hasCount() {
        return count != 0;
    }

    boolean isAtTarget() {
        return currentStart == targetStart && currentEnd == targetEnd;
    }

    void step() {
        currentStart = moveTowards(currentStart, targetStart, speed);
        currentEnd = moveTowards(currentEnd, targetEnd, speed);
        // Sweep is recomputed from the animated angles so getPercentText follows the animation.
        sweep = currentEnd - currentStart;
    }

    String getPercentText() {
        // The percentage is truncated, not rounded: a sweep of 89.9 gives 24.97, shown as "24%".
        return (int) ((sweep / 360.0f) * 100) + "%";
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public float getSweep() {
        return sweep;
    }

    public float getStart() {
        return currentStart;
    }

    public float getEnd() {
        return currentEnd;
    }
}
