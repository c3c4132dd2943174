/*
 * Handles the retry button of the no-connection dialog: it clears the offline flag, closes the
 * dialog, shows the loading spinner again and reloads the current page.
 */
package app.offline;

import android.app.AlertDialog;
import android.view.View;

import com.quavivia.mwa.myapplication.FullscreenActivity;

public class RetryClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final FullscreenActivity activity;

    public RetryClickListener(FullscreenActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            // This must come before dismiss(), or ExitOnDismissListener would still see the flag
            // set and end the process.
            activity.noInternet = false;
            dialog.dismiss();
            activity.hideControls();
            if (activity.loadingDialog != null) {
                activity.loadingDialog.show();
            }
            activity.hideControls();
            // The reload runs through onPageStarted again, then through either onPageFinished or
            // onReceivedError.
            activity.webView.reload();
        } catch (Exception ignored) {
        }
    }
}
