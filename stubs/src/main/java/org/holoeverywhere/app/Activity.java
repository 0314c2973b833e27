// Stand-in for HoloEverywhere's Activity: a support FragmentActivity whose action bar and menus hand on to the platform's.
package org.holoeverywhere.app;

import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.LayoutInflater;

public class Activity extends FragmentActivity {
    private LayoutInflater inflater;

    /**
     * The platform action bar, or null when the window has none.
     */
    public ActionBar getSupportActionBar() {
        // HoloEverywhere, through ActionBarSherlock, supplies a bar of its own where the platform
        // has none, so it does not return null there.
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new LayoutInflater((android.view.LayoutInflater) super.getSystemService(name), this);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        return onCreateOptionsMenu(new Menu(menu));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItem(item));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
