/*
 * WebViewClient that keeps a final reference to its FullscreenActivity and overrides no callbacks.
 */
package app.offline;

import android.webkit.WebViewClient;

import com.quavivia.mwa.myapplication.FullscreenActivity;

public class AppWebViewClient extends WebViewClient {
    public final FullscreenActivity activity;

    public AppWebViewClient(FullscreenActivity activity) {
        this.activity = activity;
    }
}
