// Stand-in for HoloEverywhere's LayoutInflater: a platform inflater that resolves short tag names as the phone's does.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LayoutInflater extends android.view.LayoutInflater {
    private static final String[] PREFIXES = { "android.widget.", "android.webkit." };

    public LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        // Short tag names give platform widgets here, while HoloEverywhere's inflater maps them to
        // its own widget classes.
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // android.view.
        return super.onCreateView(name, attrs);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }
}
