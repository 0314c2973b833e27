// Stand-in for HoloEverywhere's EditText: the platform EditText, usable from layouts.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
