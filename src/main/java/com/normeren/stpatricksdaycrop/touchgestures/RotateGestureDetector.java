package com.normeren.stpatricksdaycrop.touchgestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * While two pointers are down, reports on each move how many degrees the line between the first
 * two turned since the last event: previous angle less current, so a clockwise twist on the screen
 * gives a negative delta. A pointer going down or up starts a new gesture.
 */
public class RotateGestureDetector {

	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);
	}

	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}
	}

	private final OnRotateGestureListener mListener;
	private boolean mInProgress;
	private float mPreviousAngle;
	private float mRotationDegreesDelta;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() >= 2) {
			float angle = angle(event);
			if (mInProgress) {
				// Kept within -180..180, so crossing the +-180 line counts as a small turn.
				mRotationDegreesDelta = ((mPreviousAngle - angle) % 360 + 540) % 360 - 180;
				mPreviousAngle = angle;
				return mListener.onRotate(this);
			}
			mPreviousAngle = angle;
			mInProgress = true;
		} else if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
			mPreviousAngle = angle(event);
			mInProgress = true;
		} else if (action != MotionEvent.ACTION_MOVE) {
			mInProgress = false;
		}
		return true;
	}

	public float getRotationDegreesDelta() {
		return mRotationDegreesDelta;
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
