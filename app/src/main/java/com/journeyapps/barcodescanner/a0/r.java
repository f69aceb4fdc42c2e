package com.journeyapps.barcodescanner.a0;

import com.journeyapps.barcodescanner.SourceData;

public interface r {
    void a(Exception exception);

    void a(SourceData data);
}
