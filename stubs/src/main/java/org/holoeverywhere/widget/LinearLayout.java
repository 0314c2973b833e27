// Stand-in for HoloEverywhere's LinearLayout: the platform LinearLayout, usable from layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {
    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
