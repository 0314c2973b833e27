package com.obmevio.techlibrary.ListControl;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a fixed list of texts; the given layout is used for the closed spinner and
 * for its drop-down rows.
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

	public CustomSpinnerAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
	}
}
