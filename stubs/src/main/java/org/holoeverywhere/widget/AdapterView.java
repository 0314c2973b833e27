// Stand-in for HoloEverywhere's AdapterView: the view type its item-selected listeners receive.
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

    Object getItemAtPosition(int position);

    interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
