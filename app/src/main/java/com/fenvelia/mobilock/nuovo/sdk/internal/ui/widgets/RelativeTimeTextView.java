/*
 * setReferenceTime renders the given epoch-millisecond time relative to the current clock, with
 * minutes as the finest unit, once per call; nothing here updates the text as time passes.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.widgets;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a time relative to now ("5 minutes ago").
 */
public class RelativeTimeTextView extends TextView {

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param referenceTime epoch milliseconds
     */
    public void setReferenceTime(long referenceTime) {
        setText(DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
    }
}
