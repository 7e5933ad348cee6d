package com.normeren.stpatricksdaycrop.touchgestures;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus of the touch, the mean position of the pointers down, and reports how far it
 * moved on each move event. A pointer going down or up starts again from the new focus, so adding
 * or lifting a finger never counts as a move.
 */
public class MoveGestureDetector {

	public interface OnMoveGestureListener {
		boolean onMove(MoveGestureDetector detector);
	}

	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}
	}

	private final OnMoveGestureListener mListener;
	private PointF mPreviousFocus;
	private final PointF mFocusDelta = new PointF();

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		PointF focus = focus(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (mPreviousFocus != null) {
					mFocusDelta.set(focus.x - mPreviousFocus.x, focus.y - mPreviousFocus.y);
					mPreviousFocus = focus;
					return mListener.onMove(this);
				}
				mPreviousFocus = focus;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPreviousFocus = null;
				break;
			default:
				mPreviousFocus = focus;
				break;
		}
		return true;
	}

	public PointF getFocusDelta() {
		return mFocusDelta;
	}

	/**
	 * The pointer that is going up is left out, so the focus is that of the fingers that stay.
	 */
	private static PointF focus(MotionEvent event) {
		int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		return new PointF(x / count, y / count);
	}
}
