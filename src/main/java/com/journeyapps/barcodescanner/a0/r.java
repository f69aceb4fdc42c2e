package com.journeyapps.barcodescanner.a0;

import com.journeyapps.barcodescanner.y;

public interface r {
    void a(Exception exception);

    void a(y data);
}
