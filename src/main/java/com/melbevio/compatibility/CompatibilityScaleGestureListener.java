/*
 * Callback interface for scale gestures reported by CompatibilityScaleGestureDetector.
 */
package com.melbevio.compatibility;

public interface CompatibilityScaleGestureListener {

    public boolean onScale(CompatibilityScaleGestureDetector detector);
}
