package com.journeyapps.barcodescanner.a0;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.x;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class s {
    private static final String a = "s";

    /**
     * Every size gets the same score, and Collections.sort is stable, so the base class keeps the
     * list in its given order.
     */
    protected float a(x x, x x2) {
        return 0.5f;
    }

    public abstract Rect b(x x, x x2);

    /**
     * Sorts the given list in place and returns that same list. A null desired size leaves it
     * unsorted.
     */
    public List<x> a(List<x> list, final x x) {
        if (x == null) {
            return list;
        }
        // Highest score first
        Collections.sort(list, new Comparator<x>() {
            @Override
            public int compare(x x2, x x3) {
                float f = s.this.a(x2, x);
                return Float.compare(s.this.a(x3, x), f);
            }
        });
        return list;
    }

    public x b(List<x> list, x x) {
        List<x> preferred = a(list, x);
        Log.i(a, "Viewfinder size: " + x);
        Log.i(a, "Preview in order of preference: " + preferred);
        // An empty list throws IndexOutOfBoundsException here.
        return preferred.get(0);
    }
}
