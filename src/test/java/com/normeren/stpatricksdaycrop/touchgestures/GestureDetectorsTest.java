package com.normeren.stpatricksdaycrop.touchgestures;

import static com.normeren.stpatricksdaycrop.TestSupport.touch;
import static org.junit.Assert.*;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorsTest {

    @Test
    public void moveReportsTheFocusDeltaAndRestartsWhenFingersChange() {
        final List<PointF> moves = new ArrayList<PointF>();
        MoveGestureDetector detector = new MoveGestureDetector(null, new MoveGestureDetector.SimpleOnMoveGestureListener() {
            @Override
            public boolean onMove(MoveGestureDetector d) {
                moves.add(new PointF(d.getFocusDelta().x, d.getFocusDelta().y));
                return true;
            }
        });
        detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 30));
        // A second finger moves the mean focus, but is no move; only the next event is.
        detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 15, 30, 115, 30));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 17, 30, 119, 30));
        // The lifted finger leaves the focus on the one that stays.
        detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 17, 30, 119, 30));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 30));
        detector.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, 30));
        // A move without a finger down first only starts a gesture.
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 90, 90));

        assertEquals(3, moves.size());
        assertEquals(new PointF(5, 20), moves.get(0));
        assertEquals(new PointF(3, 0), moves.get(1));
        assertEquals(new PointF(3, 0), moves.get(2));
    }

    @Test
    public void rotateReportsDegreesTurnedWithTwoFingersOnly() {
        final List<Float> turns = new ArrayList<Float>();
        RotateGestureDetector detector = new RotateGestureDetector(null, new RotateGestureDetector.SimpleOnRotateGestureListener() {
            @Override
            public boolean onRotate(RotateGestureDetector d) {
                turns.add(d.getRotationDegreesDelta());
                return true;
            }
        });
        detector.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50));
        detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 0, 0, 100, 0));
        // Clockwise on the screen by 90 degrees.
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
        // From 170 to -170 degrees is a turn of 20, not of 340.
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, -98.48f, 17.36f));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, -98.48f, -17.36f));
        // After a finger is lifted, the next two-finger move only starts a new gesture.
        detector.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 0, -98.48f, -17.36f));
        detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 100, 0));

        assertEquals(3, turns.size());
        assertEquals(-90, turns.get(0), 0.01);
        assertEquals(-80, turns.get(1), 0.01);
        assertEquals(-20, turns.get(2), 0.01);
    }
}
