package com.obmevio.techlibrary.Views;

import android.os.Bundle;

import org.holoeverywhere.app.Fragment;

/**
 * Every fragment havesome methods and variables for the common management between the different
 * fragments of the app
 */
public abstract class CustomFragment extends Fragment {

    /**
     * Stays 0 until setFragmentId is called.
     */
    private int fragmentId;

    public int getFragmentId() {
        return fragmentId;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    /**
     * Determines wat the content of the Fragment is going to draw on
     * @param content Bundle with the info
     */
    public abstract void setContent(Bundle content);

    /**
     * These hooks do nothing by default. Subclasses override only the ones they need.
     */
    public void setPosition() {

    }

    /**
     * Reloads the local data of the given subsection; does nothing by default
     * @param subsection The subsection name
     */
    public void reloadLocalData(String subsection) {

    }

    public void updateRefreshButton (int list, boolean loading) {

    }
}
