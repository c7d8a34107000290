/*
 * Stand-in for textjustify-android's DocumentView, which no registry serves here: a view,
 * inflatable from a layout, that shows the text given to setText (justified where the platform can).
 */
package com.bluejamesbond.text;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class DocumentView extends TextView {

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }
}
