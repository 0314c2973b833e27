// Stand-in for ActionBarSherlock's ActionBar: hands each call on to the platform action bar.
package com.actionbarsherlock.app;

import android.view.View;

public class ActionBar {
    private final android.app.ActionBar bar;

    /**
     * Always wraps the platform bar, while ActionBarSherlock draws a bar of its own on platforms
     * that lack one.
     */
    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void hide() {
        bar.hide();
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setSubtitle(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setCustomView(View view) {
        bar.setCustomView(view);
    }
}
