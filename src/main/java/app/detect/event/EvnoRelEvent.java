/*
 * Holds a rectangle together with the width and height of the image it belongs to, plus a toString
 * for logging.
 */
package app.detect.event;

import android.graphics.Rect;

public class EvnoRelEvent extends DetectEvent {
    public Rect coordinate;
    public int imageWidth;
    public int imageHeight;

    @Override
    public String toString() {
        return "EvnoRelEvent{" +
                "coordinate=" + coordinate +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                '}';
    }
}
