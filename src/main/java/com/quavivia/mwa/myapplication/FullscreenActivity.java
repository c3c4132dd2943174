/*
 * Runs a full-screen WebView on a fixed portal URL, with a loading dialog while pages load and a
 * no-connection dialog when loading fails. The anonymous WebViewClient drives the loading dialog
 * and the shared noInternet flag, which the offline listeners read to choose between retrying and
 * ending the process. hideControls and toggleControls share controlsVisible and one Handler, and
 * each cancels the other's pending task so the latest request wins after 300 ms.
 * FullscreenChromeClient lays full-screen web content over the window and restores the earlier
 * system UI and orientation afterwards.
 */
package com.quavivia.mwa.myapplication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.offline.AppWebViewClient;
import app.offline.ExitOnDismissListener;
import app.offline.RetryClickListener;

public class FullscreenActivity extends AppCompatActivity {


    public AlertDialog.Builder loadingDialogBuilder;
    public WebView webView = null;
    /**
     * RetryClickListener and the page callbacks share this dialog. It stays null if building it in
     * onCreate throws, which is why every caller checks for null.
     */
    public AlertDialog loadingDialog;





    @Override
    public void onBackPressed() {
        // Only a visible web view on a page whose URL contains the portal host gets a history step
        // back. A portal page with no history, or any other state, ends the process.
        if (webView.getVisibility() == View.VISIBLE && webView.getUrl() != null
                && webView.getUrl().contains("club-portal.example")) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            else {
                try {
                    System.exit(0);
                } catch (Exception err) {
                }
            }
        }
        else {
            try {
                System.exit(0);
            } catch (Exception err) {
            }
        }
    }

    /**
     * onReceivedError sets this and RetryClickListener clears it. While it is true, onPageFinished
     * keeps the web view hidden, and dismissing the error dialog ends the process.
     */
    public boolean noInternet = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen);
        webView = findViewById(R.id.fullscreen_content);
        try {
            loadingDialogBuilder = new AlertDialog.Builder(this);
            View vLoading = getLayoutInflater().inflate(R.layout.alertloding, null);
            loadingDialogBuilder.setView(vLoading);
            ImageView img = vLoading.findViewById(R.id.imageView);
            // Glide plays the loading drawable in the dialog's image view.
            Glide.with(this).load(R.drawable.loading).into(img);

            Button btnClose = vLoading.findViewById(R.id.btnClose);
            Button btnNo = vLoading.findViewById(R.id.btnNo);

            loadingDialog = loadingDialogBuilder.create();
            // The transparent window background leaves only the inflated layout visible, without
            // the default dialog frame.
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog is shown at once so it covers the first load; onPageFinished or
            // onReceivedError dismisses it later.
            loadingDialog.show();
        } catch (Exception err) {
            err.getMessage();
        }


        /* Web Settings  */
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new AppWebViewClient(this));

        // Set web view chrome client
        webView.setWebChromeClient(new FullscreenChromeClient());
        webView.setBackgroundColor(Color.BLACK);
        webView.getSettings().setSupportZoom(false);


        // This replaces the AppWebViewClient set above, so only the overrides below receive page
        // events.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page done: drop the spinner and reveal the web view, unless onReceivedError has
                // hidden the failed page behind the no-connection dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                hideControls();

                if (!noInternet) {
                    FullscreenActivity.this.webView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(FullscreenActivity.this.webView, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (loadingDialog != null) {
                    // Every navigation, including the reload started by RetryClickListener,
                    // reopens the spinner.
                    loadingDialog.show();
                }
                hideControls();

                super.onPageStarted(FullscreenActivity.this.webView, url, null);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The web view is hidden so the failed page does not show behind the dialog. It is
                // shown again only from onPageFinished, once retry has cleared noInternet.
                FullscreenActivity.this.webView.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(FullscreenActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.alertnointernet, null);
                builder.setView(dialogView);

                Button btnClose = dialogView.findViewById(R.id.btnClose);

                final AlertDialog dialog = builder.create();

                // The flag is set before the dialog opens. Any dismissal other than the retry
                // button, which clears the flag first, then ends the process through
                // ExitOnDismissListener.
                noInternet = true;
                btnClose.setOnClickListener(new RetryClickListener(FullscreenActivity.this, dialog));
                dialog.setOnDismissListener(new ExitOnDismissListener(FullscreenActivity.this));
                dialog.show();
                hideControls();
                // The spinner opened by onPageStarted is closed so it does not stay stacked over
                // the error dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                hideControls();
            }
        });


        // Load on a fresh start; on recreation restore the saved page and history, or load when
        // none was saved.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl("https://app.club-portal.example?fromapp=true");
        }

        // This starts as true. The delayed hide from onPostCreate and the call in onResume set it
        // to false, so the first tap through toggleControls shows the controls.
        controlsVisible = true;
        controlsView = findViewById(R.id.fullscreen_content_controls);
        // This uses the same id as webView, so contentView and webView refer to the same view.
        contentView = findViewById(R.id.fullscreen_content);


        // A tap on the content flips between the immersive state and visible controls.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls(FullscreenActivity.this);
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls(FullscreenActivity.this);
            }
        });

        // The touch listener turns a finger lift on this button into a click without consuming the
        // touch.
        findViewById(R.id.dummy_button).setOnTouchListener(touchListener);
    }

    public boolean controlsVisible;
    public View contentView;
    public View controlsView;
    /**
     * This is the main-thread handler for the delayed show and hide tasks. removeCallbacks on it
     * keeps an older pending task from running after a newer request.
     */
    public final Handler handler = new Handler();
    /**
     * hideControls posts this task. It enters sticky immersive mode, hiding the status and
     * navigation bars, and an edge swipe reveals them only for a while.
     */
    public final Runnable hideSystemUiTask = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };

    /**
     * A runnable that shows the controls
     */
    public final Runnable showControlsTask = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            controlsView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * A runnable that will hide the UI.
     */
    public final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            FullscreenActivity.hideUi(FullscreenActivity.this);
        }
    };

    /**
     * Performs a click when a touch is released; the event is never consumed.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.performClick();
            }
            return false;
        }
    };

    /**
     * When the controls are visible this hides them at once through hideControls. Otherwise it
     * first lets the layout extend under the system bars, then reveals the action bar and controls
     * 300 ms later through showControlsTask.
     */
    public static void toggleControls(FullscreenActivity activity) {
        if (activity.controlsVisible) {
            activity.hideControls();
        } else {
            activity.contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            activity.controlsVisible = true;
            // Schedule a runnable to show the controls after a delay
            activity.handler.removeCallbacks(activity.hideSystemUiTask);
            activity.handler.postDelayed(activity.showControlsTask, 300);
        }
    }

    /**
     * Hides the action bar and controls at once and enters immersive mode 300 ms later. Page
     * callbacks, onResume and retry all call it, so controlsView must already be assigned in
     * onCreate.
     */
    public final void hideControls() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        controlsView.setVisibility(View.GONE);
        controlsVisible = false;


        // Schedule a runnable to remove the status and navigation bar after a delay
        handler.removeCallbacks(showControlsTask);
        handler.postDelayed(hideSystemUiTask, 300);
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Trigger the initial hide shortly after the activity has been created.
        handler.removeCallbacks(hideControlsTask);
        // Removing any earlier post first keeps at most one pending initial hide.
        handler.postDelayed(hideControlsTask, 100);
    }

    public static void hideUi(FullscreenActivity activity) {
        activity.hideControls();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through web history when it can and consumes the key; otherwise the default
        // handling runs, which leads on to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This stores the page and its history in the bundle that onCreate passes to restoreState.
        webView.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the activity applies the hidden-controls and immersive state again.
        hideControls();
    }

    /**
     * Handles full-screen requests from web content by laying the given view over the whole decor
     * view. When full screen ends, it writes back the system UI flags and orientation saved at the
     * start.
     */
    public class FullscreenChromeClient extends WebChromeClient {

        public View customView;
        public CustomViewCallback customViewCallback;
        /**
         * originalOrientation and originalUiVisibility are captured in onShowCustomView and
         * written back in onHideCustomView.
         */
        public int originalOrientation;
        public int originalUiVisibility;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // No poster is returned while no full-screen view is active.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.attr.checkboxStyle);
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            // Clearing the reference lets a later onShowCustomView treat the window as free.
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
            setRequestedOrientation(originalOrientation);
            // This tells the WebView that its full-screen view has been removed.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }


        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while a view is already showing closes the current one rather than
            // stacking; the new view and its callback are not kept.
            if (customView != null) {
                onHideCustomView();
                return;
            }

            customView = view;
            // These are saved before the changes below so onHideCustomView can restore the exact
            // earlier flags and orientation.
            originalUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            originalOrientation = getRequestedOrientation();

            customViewCallback = callback;

            ((FrameLayout) getWindow().getDecorView())
                    .addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
            // This uses non-sticky immersive mode, so an edge swipe brings the bars back and
            // clears these flags.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
