package com.normeren.stpatricksdaycrop.uielements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture on which the finger draws an outline. cropImage closes the outline and leaves
 * only the picture inside it, transparent outside. The drawing cache is on, so getDrawingCache()
 * holds what the view shows. The outline is used up by the crop.
 */
public class FreehandCropView extends ImageView {

    private final Bitmap original;
    private final List<Point> points = new ArrayList<Point>();
    private final Paint outlinePaint;

    public FreehandCropView(Context context, Bitmap bitmap) {
        super(context);
        original = bitmap;
        setImageBitmap(bitmap);
        setDrawingCacheEnabled(true);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4);
        outlinePaint.setColor(Color.YELLOW);
    }

    /**
     * A finger going down starts a new outline; each move adds a point to it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            points.clear();
        }
        Point point = new Point();
        point.x = event.getX();
        point.y = event.getY();
        points.add(point);
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() > 1) {
            canvas.drawPath(outline(), outlinePaint);
        }
    }

    /**
     * Keeps what the view shows inside the closed outline and clears the rest. Fewer than three
     * points enclose nothing, so all is cleared.
     */
    public void cropImage() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawPath(outline(), fill);

        // SRC_IN keeps the picture only where the filled outline is.
        fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        canvas.drawBitmap(((BitmapDrawable) getDrawable()).getBitmap(), 0, 0, fill);

        points.clear();
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(null);
        setImageBitmap(result);
    }

    public void resetView() {
        points.clear();
        setScaleType(ScaleType.FIT_CENTER);
        setImageBitmap(original);
    }

    private Path outline() {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        path.close();
        return path;
    }
}
