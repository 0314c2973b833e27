// Stand-in for HoloEverywhere's Spinner: the platform Spinner, usable from layouts, taking HoloEverywhere item-selected listeners.
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

public class Spinner extends android.widget.Spinner implements AdapterView<SpinnerAdapter> {
    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is told of the platform spinner's selections, with this spinner as the parent.
     */
    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(Spinner.this, view, position, id);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                listener.onNothingSelected(Spinner.this);
            }
        });
    }
}
