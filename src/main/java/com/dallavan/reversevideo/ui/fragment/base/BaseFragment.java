package com.dallavan.reversevideo.ui.fragment.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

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
     * A question with a yes and a no button, each with its listener.
     */
    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener yes, String yesText,
                                     DialogInterface.OnClickListener no, String noText) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(yesText, yes).setNegativeButton(noText, no).show();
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
