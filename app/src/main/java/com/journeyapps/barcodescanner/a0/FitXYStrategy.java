/*
 * Ranks camera preview sizes by how closely they match the viewfinder size, then stretches the
 * chosen preview to fill the viewfinder exactly, ignoring aspect ratio.
 */
package com.journeyapps.barcodescanner.a0;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

public class FitXYStrategy extends PreviewScalingStrategy {
    /**
     * Folds ratios below 1 to their reciprocal, so 0.5 and 2 count as the same deviation.
     */
    private static float absRatio(float f) {
        return f < 1.0f ? 1.0f / f : f;
    }

    @Override
    protected float getScore(Size x, Size x2) {
        int i = x.width;
        if (i <= 0 || x.height <= 0) {
            return 0.0f;
        }
        // Penalises scaling and, more strongly, aspect-ratio mismatch against the desired size
        float scaleScore = 1.0f / absRatio((i * 1.0f) / x2.width) / absRatio((x.height * 1.0f) / x2.height);
        float aspectRatio = absRatio(((x.width * 1.0f) / x.height) / ((x2.width * 1.0f) / x2.height));
        return scaleScore * (1.0f / aspectRatio / aspectRatio / aspectRatio);
    }

    @Override
    public Rect scalePreview(Size x, Size x2) {
        return new Rect(0, 0, x2.width, x2.height);
    }
}
