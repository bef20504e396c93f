/*
 * Builds a plain list dialog of the contributors string array, with an OK button that only closes
 * it; tapping a name does nothing else.
 */
package com.dallavan.reversevideo.custom.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.dallavan.reversevideo.R;

/**
 * Lists the people who contributed to the app.
 */
public class ContributorDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.contributors)
                .setItems(R.array.contributors, null)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
