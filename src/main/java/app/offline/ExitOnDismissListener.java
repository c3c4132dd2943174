/*
 * Ends the whole process when the no-connection dialog is dismissed while the activity's
 * noInternet flag is still set.
 */
package app.offline;

import android.content.DialogInterface;

import com.quavivia.mwa.myapplication.FullscreenActivity;

public class ExitOnDismissListener implements DialogInterface.OnDismissListener {
    public final FullscreenActivity activity;

    public ExitOnDismissListener(FullscreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // RetryClickListener clears the flag before dismissing, so only other ways of closing the
        // dialog reach System.exit.
        if (activity.noInternet) {
            try {
                System.exit(0);
            } catch (Exception err) {
            }
        }
    }
}
