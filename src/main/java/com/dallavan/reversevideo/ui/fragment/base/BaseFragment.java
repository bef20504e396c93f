package com.dallavan.reversevideo.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.aes.aesadsnetwork.AdsLoader;

/**
 * A screen of the app: it can show an interstitial ad and answers the back key its host hands it.
 */
public class BaseFragment extends Fragment {

    protected AdsLoader adsHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adsHelper = new AdsLoader(getActivity(), false);
        adsHelper.load();
    }

    /**
     * Back closes the screen on top, or the activity when none is left.
     */
    public void handleBackPress() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
