/*
 * Shows the dialog_exit layout and routes both of its buttons to this dialog's onClick. Either
 * button closes the dialog. Only the yes button then asks the listener to finish the activity.
 */
package dallavan.com.lib_scrapbook.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dallavan.reversevideo.R;

/**
 * Asks whether to leave the editor; yes lets the listener finish it.
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    private final ExitDialogListener listener;

    public ExitDialog(Context context, ExitDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        findViewById(R.id.exit_yes).setOnClickListener(this);
        findViewById(R.id.exit_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs for both buttons and before the listener, so the dialog is closed whatever is
        // chosen.
        dismiss();
        if (v.getId() == R.id.exit_yes) {
            listener.finishActivity();
        }
    }

    public interface ExitDialogListener {
        void finishActivity();
    }
}
