package com.journeyapps.barcodescanner.a0;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class s {
    private static final String a = "s";

    /**
     * Every size gets the same score, and Collections.sort is stable, so the base class keeps the
     * list in its given order.
     */
    protected float a(Size x, Size x2) {
        return 0.5f;
    }

    public abstract Rect b(Size x, Size x2);

    /**
     * Sorts the given list in place and returns that same list. A null desired size leaves it
     * unsorted.
     */
    public List<Size> a(List<Size> list, final Size x) {
        if (x == null) {
            return list;
        }
        // Highest score first
        Collections.sort(list, new Comparator<Size>() {
            @Override
            public int compare(Size x2, Size x3) {
                float f = s.this.a(x2, x);
                return Float.compare(s.this.a(x3, x), f);
            }
        });
        return list;
    }

    public Size b(List<Size> list, Size x) {
        List<Size> preferred = a(list, x);
        Log.i(a, "Viewfinder size: " + x);
        Log.i(a, "Preview in order of preference: " + preferred);
        // An empty list throws IndexOutOfBoundsException here.
        return preferred.get(0);
    }
}
