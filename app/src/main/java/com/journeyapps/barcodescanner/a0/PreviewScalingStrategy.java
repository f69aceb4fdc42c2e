/*
 * Base for strategies that rank camera preview sizes against a viewfinder size. Subclasses supply
 * getScore and scalePreview. getBestPreviewOrder sorts by score, and getBestPreviewSize takes the
 * top entry.
 */
package com.journeyapps.barcodescanner.a0;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PreviewScalingStrategy {
    private static final String TAG = PreviewScalingStrategy.class.getSimpleName();

    /**
     * With this constant default, every comparison ties, and the stable Collections.sort keeps the
     * input order.
     */
    protected float getScore(Size x, Size x2) {
        return 0.5f;
    }

    public abstract Rect scalePreview(Size x, Size x2);

    /**
     * Sorts the given list in place and returns that same list.
     */
    public List<Size> getBestPreviewOrder(List<Size> list, final Size x) {
        // A null viewfinder size leaves the list unsorted.
        if (x == null) {
            return list;
        }
        // Highest score first
        Collections.sort(list, new Comparator<Size>() {
            @Override
            public int compare(Size x2, Size x3) {
                float f = PreviewScalingStrategy.this.getScore(x2, x);
                return Float.compare(PreviewScalingStrategy.this.getScore(x3, x), f);
            }
        });
        return list;
    }

    public Size getBestPreviewSize(List<Size> list, Size x) {
        List<Size> preferred = getBestPreviewOrder(list, x);
        Log.i(TAG, "Viewfinder size: " + x);
        Log.i(TAG, "Preview in order of preference: " + preferred);
        // An empty list throws IndexOutOfBoundsException here.
        return preferred.get(0);
    }
}
