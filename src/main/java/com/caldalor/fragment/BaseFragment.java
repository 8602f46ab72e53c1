package com.caldalor.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the tab fragments and their pages. The tab host (and MainActivity on pause and resume)
 * tells the shown fragment through onFragmentVisible whether it is on screen.
 */
public class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    public void onFragmentVisible(boolean visible) {
    }
}
