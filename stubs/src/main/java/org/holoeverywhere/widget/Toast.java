// Stand-in for HoloEverywhere's Toast: the platform Toast (makeText, show and the LENGTH_ constants come from it).
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {
    public Toast(Context context) {
        super(context);
    }
}
