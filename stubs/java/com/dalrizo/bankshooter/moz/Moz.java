// Stand-in for the pool-table detection engine (native, not available here). It computes every
// answer from the frame that the scene (DetectCallback.frame) holds, by pixel colour:
// - table picture: the bounding rectangle of the pixels that are neither near-black (R, G and B all
//   below 24) nor the anchor-marker magenta #ff00ff; the black around it is the frame.
// - cue ball: the centroid of the pure white pixels (#ffffff).
// - aim circle: the centroid of the pure cyan pixels (#00ffff); with none, it sits on the cue ball.
// - short line 1 / 2: the pure yellow (#ffff00) / pure blue (#0000ff) pixels; each line runs from
//   the aim circle to its farthest pixel of that colour (angle and length), length 0 when absent.
// Points are relative to the table picture once removeEvnoRel(label) has cropped the scene to it
// (else to the whole frame). Angles are degrees in [0, 360) with y pointing down. The circle is
// near a cushion when it lies within 5% of the picture's height from an edge of it. The scene
// category is 1 with an aim circle, 0 with a cue ball only, -1 with no cue ball.
package com.dalrizo.bankshooter.moz;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

import app.detect.callback.DetectCallback;
import app.detect.event.BallsInfoEvent;
import app.detect.event.EvnoRelEvent;

public class Moz {

    static class Scene {
        int width, height;
        int[] pixels;
        Rect crop;
        Rect picture;
    }

    static final Map<String, Scene> scenes = new HashMap<>();

    /** Copies the scene's frame under its label: 0, -1 without a frame or label, -4 when the frame can't be read. */
    public static synchronized int enqueueScene(DetectCallback callback) {
        if (callback == null || callback.label == null || callback.frame == null) return -1;
        try {
            Bitmap b = callback.frame;
            Scene s = new Scene();
            s.width = b.getWidth();
            s.height = b.getHeight();
            s.pixels = new int[s.width * s.height];
            b.getPixels(s.pixels, 0, s.width, 0, 0, s.width, s.height);
            s.crop = new Rect(0, 0, s.width, s.height);
            scenes.put(callback.label, s);
            return 0;
        } catch (RuntimeException e) {
            return -4;
        }
    }

    /** The table picture's rectangle (empty when the frame is all black) with the frame's size. */
    public static synchronized EvnoRelEvent detectEvnoRel(String label) {
        Scene s = scenes.get(label);
        if (s == null) return null;
        EvnoRelEvent e = new EvnoRelEvent();
        e.coordinate = new Rect(picture(s));
        e.imageWidth = s.width;
        e.imageHeight = s.height;
        return e;
    }

    /** Crops the scene to its table picture, so later answers are relative to it. */
    public static synchronized void removeEvnoRel(String label) {
        Scene s = scenes.get(label);
        if (s == null) return;
        Rect r = picture(s);
        if (!r.isEmpty()) s.crop = r;
    }

    public static synchronized BallsInfoEvent lengthenLine(String label) {
        Scene s = scenes.get(label);
        if (s == null) return null;
        BallsInfoEvent e = new BallsInfoEvent();
        e.roi = new Rect(s.crop);
        e.whiteBall = centroid(s, 0xFFFFFFFF);
        if (e.whiteBall == null) {
            e.sceneCategory = -1;
            return e;
        }
        e.whiteCircle = centroid(s, 0xFF00FFFF);
        e.sceneCategory = 1;
        if (e.whiteCircle == null) {
            e.whiteCircle = new Point(e.whiteBall);
            e.sceneCategory = 0;
        }
        e.lineAngle = angle(e.whiteBall, e.whiteCircle);
        Point p1 = farthest(s, 0xFFFFFF00, e.whiteCircle);
        if (p1 != null) {
            e.shortLine1Angle = angle(e.whiteCircle, p1);
            e.shortLine1Len = (int) Math.round(Math.hypot(p1.x - e.whiteCircle.x, p1.y - e.whiteCircle.y));
        }
        Point p2 = farthest(s, 0xFF0000FF, e.whiteCircle);
        if (p2 != null) {
            e.shortLine2Angle = angle(e.whiteCircle, p2);
            e.shortLine2Len = (int) Math.round(Math.hypot(p2.x - e.whiteCircle.x, p2.y - e.whiteCircle.y));
        }
        int near = Math.round(s.crop.height() * 0.05f);
        Point c = e.whiteCircle;
        e.whiteCircleCloseEdge = c.x < near || c.y < near
                || s.crop.width() - 1 - c.x < near || s.crop.height() - 1 - c.y < near;
        return e;
    }

    public static synchronized void releaseScene(String label) {
        scenes.remove(label);
    }

    /** The scene's table picture, scanned once per scene. */
    static Rect picture(Scene s) {
        if (s.picture != null) return s.picture;
        int l = s.width, t = s.height, r = -1, b = -1;
        for (int y = 0; y < s.height; y++) {
            for (int x = 0; x < s.width; x++) {
                int c = s.pixels[y * s.width + x];
                boolean black = ((c >> 16) & 0xFF) < 24 && ((c >> 8) & 0xFF) < 24 && (c & 0xFF) < 24;
                if (black || (c | 0xFF000000) == 0xFFFF00FF) continue;
                l = Math.min(l, x); t = Math.min(t, y); r = Math.max(r, x); b = Math.max(b, y);
            }
        }
        s.picture = r < 0 ? new Rect() : new Rect(l, t, r + 1, b + 1);
        return s.picture;
    }

    static Point centroid(Scene s, int color) {
        long sx = 0, sy = 0, n = 0;
        for (int y = s.crop.top; y < s.crop.bottom; y++) {
            for (int x = s.crop.left; x < s.crop.right; x++) {
                if ((s.pixels[y * s.width + x] | 0xFF000000) == color) { sx += x; sy += y; n++; }
            }
        }
        return n == 0 ? null : new Point((int) (sx / n) - s.crop.left, (int) (sy / n) - s.crop.top);
    }

    static Point farthest(Scene s, int color, Point from) {
        Point best = null;
        double bestD = -1;
        for (int y = s.crop.top; y < s.crop.bottom; y++) {
            for (int x = s.crop.left; x < s.crop.right; x++) {
                if ((s.pixels[y * s.width + x] | 0xFF000000) != color) continue;
                double d = Math.hypot(x - s.crop.left - from.x, y - s.crop.top - from.y);
                if (d > bestD) { bestD = d; best = new Point(x - s.crop.left, y - s.crop.top); }
            }
        }
        return best;
    }

    static float angle(Point from, Point to) {
        double a = Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
        return (float) (a < 0 ? a + 360 : a);
    }
}
