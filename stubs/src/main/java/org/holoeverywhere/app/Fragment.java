// Stand-in for HoloEverywhere's Fragment: a support Fragment whose views are made by onCreateView(org.holoeverywhere.LayoutInflater, ...).
package org.holoeverywhere.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.holoeverywhere.LayoutInflater;

public class Fragment extends android.support.v4.app.Fragment {

    @Override
    public final View onCreateView(android.view.LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater holoInflater = inflater instanceof LayoutInflater
                ? (LayoutInflater) inflater : new LayoutInflater(inflater, getActivity());
        return onCreateView(holoInflater, container, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public Activity getSupportActivity() {
        return (Activity) getActivity();
    }
}
