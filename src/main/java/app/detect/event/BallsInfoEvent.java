/*
 * Carries one detection result about the white ball. It holds a scene category, two positions, two
 * short-line angles and lengths, a line angle, a region of interest and an edge flag, all as
 * public fields on a DetectEvent subclass.
 */
package app.detect.event;

import android.graphics.Point;
import android.graphics.Rect;

public class BallsInfoEvent extends DetectEvent {
    //场景类型
    public int sceneCategory;
//    白球 ( x, y )
    public Point whiteBall;
//    中点 ( x, y )
    public Point whiteCircle ;
    //柯林线角度1
    public float shortLine1Angle;
    //柯林线角度2
    public float shortLine2Angle;
    //直线角度
    public float lineAngle;
    //柯林线长度1
    public int shortLine1Len;
    //柯林线长度2
    public int shortLine2Len;
    public Rect roi ;
    public boolean whiteCircleCloseEdge;

    @Override
    public String toString() {
        // The printed keys are snake_case forms that differ from the field names, so any log
        // search must match these strings rather than the Java names.
        return "BallsInfoEvent{" +
                "scene_category=" + sceneCategory +
                ", white_ball=" + whiteBall +
                ", white_circle=" + whiteCircle +
                ", shortline_angle1=" + shortLine1Angle +
                ", shortline_angle2=" + shortLine2Angle +
                ", line_angle=" + lineAngle +
                ", shortline1_len=" + shortLine1Len +
                ", shortline2_len=" + shortLine2Len +
                ", roi=" + roi +
                ", white_circle_close_edge=" + whiteCircleCloseEdge +
                '}';
    }

}
