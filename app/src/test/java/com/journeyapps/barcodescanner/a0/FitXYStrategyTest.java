/*
 * Tests how FitXYStrategy ranks preview sizes against a viewfinder size. With a 1920x1080
 * viewfinder, the exact match is returned and the caller's list is sorted in place. With a null
 * viewfinder, the list keeps its order and its first entry is returned.
 */
package com.journeyapps.barcodescanner.a0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.journeyapps.barcodescanner.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// the SDK is not started: these tests need none of it
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class FitXYStrategyTest {
    private final Size small = new Size(640, 480);
    private final Size exact = new Size(1920, 1080);
    private final Size scaled = new Size(1280, 720);
    /**
     * Zero width: in the expected order it ranks last, behind the smaller 640x480.
     */
    private final Size empty = new Size(0, 720);

    @Test
    public void bestPreviewSizeComesFirstAndIsChosen() {
        List<Size> sizes = new ArrayList<>(Arrays.asList(small, empty, scaled, exact));

        Size best = new FitXYStrategy().getBestPreviewSize(sizes, new Size(1920, 1080));

        assertSame(exact, best);
        // The list passed in is reordered: exact, then the same-aspect 1280x720, then 640x480,
        // then the zero-width size.
        assertEquals(Arrays.asList(exact, scaled, small, empty), sizes);
    }

    @Test
    public void nullViewfinderSizeLeavesTheOrder() {
        List<Size> sizes = new ArrayList<>(Arrays.asList(small, exact, scaled));

        assertSame(small, new FitXYStrategy().getBestPreviewSize(sizes, null));
        // With no viewfinder size nothing is sorted, so the first size is returned.
        assertEquals(Arrays.asList(small, exact, scaled), sizes);
    }
}
