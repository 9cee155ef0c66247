/*
 * Holds three screen points with a display scale and pixel offsets; enabled starts true and scale
 * starts at 1, so an instance from either constructor is usable before those fields are set.
 */
package app.anchor.detect;

import android.graphics.Point;

public class AnchorResult {
    public Point leftPoint;
    public Point centerPoint;
    public Point rightPoint;
    public boolean enabled = true;
    public float scale = 1.0f;
    public int leftOffset = 0;
    public int topOffset = 0;

    public AnchorResult() {
    }

    /**
     * Stores the given Point references directly, so later changes to those Point objects show
     * through this result.
     */
    public AnchorResult(Point leftPoint, Point centerPoint, Point rightPoint) {
        this.leftPoint = leftPoint;
        this.centerPoint = centerPoint;
        this.rightPoint = rightPoint;
    }

    @Override
    public String toString() {
        // The string form includes the points, scale and offsets but leaves out enabled.
        return "AnthorResult{" +
                "leftPoint=" + leftPoint +
                ", centerPoint=" + centerPoint +
                ", rightPoint=" + rightPoint +
                ", scale=" + scale +
                ", leftOffset=" + leftOffset +
                ", topOffset=" + topOffset +
                '}';
    }
}
