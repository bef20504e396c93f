package dallavan.com.lib_scrapbook.customview.indicators;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressIndicator {

    /**
     * A spinning progress dialog with the message, not yet shown.
     */
    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
