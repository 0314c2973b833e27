// Stand-in for HoloEverywhere's CheckBox: the platform CheckBox, usable from layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
