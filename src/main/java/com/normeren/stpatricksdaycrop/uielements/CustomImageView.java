/*
 * Shows a back bitmap under a translucent mask whose hole has the shape of a front bitmap, and
 * lets touch gestures move, rotate and scale that hole. Touches go to three detectors, whose
 * listeners update shared scale, rotation and offset fields. onDraw rebuilds the mask from those
 * fields on each frame, and grabShapeBitmap cuts the back bitmap to the current mask. Only the
 * three-argument constructor creates the bitmaps, detectors and paints that the other methods
 * read.
 */
package com.normeren.stpatricksdaycrop.uielements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.normeren.stpatricksdaycrop.R;
import com.normeren.stpatricksdaycrop.touchgestures.MoveGestureDetector;
import com.normeren.stpatricksdaycrop.touchgestures.RotateGestureDetector;

public class CustomImageView extends ImageView {

    private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;

    /**
     * Shape transform state, written by the gesture listeners and read in onDraw; the scale starts
     * at half size.
     */
    private float mScaleFactor = .5f;
    private float mRotationDegrees = 0.f;
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    private RectF screenRect = new RectF(0,0,0,0);
    private RectF defaultRect = new RectF(0,0,0,0);
    private int mWidth;
    private int mHeight;
    private float mAngle;
    Matrix defToScreenMatrix; //maps the back bitmap onto the view area
    Bitmap back_bitmap;
    Bitmap front_bitmap;
    Context m_context;
    private Paint paintAlpha;
    private Paint pTouch;
    Bitmap overlayDefault;
    Bitmap overlay;
    Bitmap temp;
    Canvas overlayCanvas;
    Matrix rotator;
    private Paint imagePaintTrans;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, Bitmap back, Bitmap front) {
        super(context);
        back_bitmap = back;
        front_bitmap = front;

        m_context = context;
        defToScreenMatrix = new Matrix();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mRotateDetector = new RotateGestureDetector(context, new RotateListener());
        mMoveDetector = new MoveGestureDetector(context, new MoveListener());

        imagePaintTrans = new Paint();
        imagePaintTrans.setAntiAlias(true);
        imagePaintTrans.setAlpha(50);

        overlayDefault = BitmapFactory.decodeResource(getResources(), R.drawable.custom_image_overlay);
        // Stretching the mask to the back bitmap's size lets it share defToScreenMatrix and line
        // up pixel for pixel with back_bitmap in grabShapeBitmap.
        overlayDefault = Bitmap.createScaledBitmap(overlayDefault, back_bitmap.getWidth(), back_bitmap.getHeight(), true);
        // The copy is a mutable ARGB_8888 bitmap, which the Canvas below needs in order to draw
        // into it.
        overlay = overlayDefault.copy(Bitmap.Config.ARGB_8888, true);
        overlayCanvas = new Canvas(overlay);

        paintAlpha = new Paint();
        // 200 of 255 leaves the mask slightly see-through on screen.
        paintAlpha.setAlpha(200);

        pTouch = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT erases the destination wherever the source is opaque, so drawing the shape with
        // this paint cuts a hole in the mask.
        pTouch.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        pTouch.setAntiAlias(true);

        rotator = new Matrix();

    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as they are, whatever the measure mode.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);

        screenRect.set(0f,0f,mWidth,mHeight);
        defaultRect.set(0f,0f,back_bitmap.getWidth(),back_bitmap.getHeight());

        // Fits the bitmap inside the view, keeping its aspect ratio and centering it: a 1000x500
        // bitmap in a 500x500 view scales by 0.5 to 500x250, shifted down 125.
        defToScreenMatrix.setRectToRect(defaultRect, screenRect, Matrix.ScaleToFit.CENTER);

        setMeasuredDimension(mWidth, mHeight);

    }

    //feeds touches to the scale, rotate and move detectors
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        mRotateDetector.onTouchEvent(ev);
        mMoveDetector.onTouchEvent(ev);

        // Returning true keeps the rest of each gesture's events coming to this view.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Schedules another frame, so the view keeps redrawing as the gesture fields change.
        invalidate();
        canvas.drawBitmap(back_bitmap,defToScreenMatrix,null);

        // Repaints the stored mask over the working copy, covering the previous frame's hole where
        // the mask is opaque before the new one is cut.
        overlayCanvas.drawBitmap(overlayDefault,0,0,null);

        // A shape point p maps to s*(R*p + focus): it is rotated about the shape's top-left,
        // shifted, then both are scaled, so at scale 0.5 with focus (100, 40) the shape's origin
        // lands at (50, 20) in the mask.
        rotator.reset();
        rotator.postRotate(mRotationDegrees);
        rotator.postTranslate(mFocusX,mFocusY);
        rotator.postScale(mScaleFactor,mScaleFactor);

        overlayCanvas.drawBitmap(front_bitmap, rotator,pTouch);
        // Uses the same matrix as the back bitmap, so the hole sits over the matching part of it
        // on screen.
        canvas.drawBitmap(overlay,defToScreenMatrix,paintAlpha);
    }

    /**
     * Returns a new copy of the back bitmap with pixels erased wherever the mask is opaque, so
     * only the part under the hole survives; back_bitmap itself is left as it is.
     */
    public Bitmap grabShapeBitmap() {
        Bitmap grabberBackBitmap = back_bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas grabberCanvas = new Canvas(grabberBackBitmap);
        Paint grabberPaint = new Paint();
        grabberPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        grabberPaint.setAntiAlias(true);
        grabberCanvas.drawBitmap(overlay,0,0,grabberPaint);
        return grabberBackBitmap;
    }

    public void setShapeBitmap(Bitmap shape){
        // Keeps the given reference; the new shape is cut on the next draw.
        front_bitmap = shape;
        invalidate();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each step multiplies by the detector's ratio, then clamps: 0.5 * 3 = 1.5 stays,
            // while 5 * 3 = 15 becomes 10.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.f));

            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {

        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // The delta is subtracted, so its sign is reversed before it reaches postRotate.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getFocusDelta();
            // Deltas are added unscaled, and onDraw then multiplies the offset by mScaleFactor, so
            // at scale 0.5 a 10-pixel drag moves the shape 5 mask pixels.
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }
}
