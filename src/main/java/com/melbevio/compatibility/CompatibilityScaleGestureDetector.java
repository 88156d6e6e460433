/*
 * Gives callers pinch scaling through one object. It feeds touches to a platform
 * ScaleGestureDetector that calls back into this class, and each scale step is forwarded to the
 * set listener with this object as the argument, so the listener can read getScaleFactor.
 */
package com.melbevio.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Wraps Android's ScaleGestureDetector and hands each scale step to a
 * CompatibilityScaleGestureListener.
 */
public class CompatibilityScaleGestureDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final ScaleGestureDetector detector;
    private CompatibilityScaleGestureListener listener;

    public CompatibilityScaleGestureDetector(Context context) {
        detector = new ScaleGestureDetector(context, this);
    }

    public void setOnScaleListener(CompatibilityScaleGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return detector.getScaleFactor();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // With no listener it returns false, which tells the platform detector that the step was
        // not consumed and that it should keep accumulating the factor.
        return listener != null && listener.onScale(this);
    }
}
