/*
 * Handles pinch and drag on one image with its own Matrix and zoom factor. The scale detector
 * multiplies both, drags translate the matrix, and each change is pushed to the view with
 * setImageMatrix. After every touch event the parent is told again whether it may intercept.
 */
package com.ts.mowgli.Helpers;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The image pager's view: pinch to zoom (up to four times the fitted size), drag to move the
 * zoomed image. While zoomed, the pager does not take the drag.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix zoomMatrix = new Matrix();
    private final PointF lastTouch = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so zoom stays between 1 and MAX_ZOOM. At zoom 3, a pinch factor
                // of 2 becomes min(2, 4/3) = 1.33 and ends at 4. At zoom 1.2, a factor of 0.5
                // becomes max(0.83, 0.5) and ends at 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                if (getScaleType() != ScaleType.MATRIX) {
                    // Zooming starts from the fitted image.
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(zoomMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoom > 1f && !scaleDetector.isInProgress()) {
            zoomMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
            setImageMatrix(zoomMatrix);
        }
        // Updated on every event, including the first touch, so the first move measures from where
        // the finger landed.
        lastTouch.set(event.getX(), event.getY());
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        return true;
    }
}
