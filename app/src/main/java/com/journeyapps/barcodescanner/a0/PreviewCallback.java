/*
 * Receives each camera preview frame as SourceData, or the exception from a failed preview.
 */
package com.journeyapps.barcodescanner.a0;

import com.journeyapps.barcodescanner.SourceData;

public interface PreviewCallback {
    void onPreviewError(Exception exception);

    void onPreview(SourceData data);
}
