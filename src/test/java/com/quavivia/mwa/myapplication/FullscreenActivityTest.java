/*
 * Robolectric tests that drive the main screen through the WebView's own WebViewClient and
 * WebChromeClient, its click and touch listeners, and its lifecycle, then check the dialogs, view
 * visibility and system UI flags that result. A SecurityManager installed before each test records
 * every System.exit status and throws instead, so leaving the app becomes an assertion on the
 * exits list. The controller is built but not started in @Before, so each test chooses how far to
 * drive the lifecycle. Timed behaviour is checked by advancing the paused main looper's clock with
 * idle().
 */
package com.quavivia.mwa.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The main screen's jobs, driven through the activity's own clients and listeners. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
    /**
     * The first URL the activity is expected to load; pushed into history to mark a page on the
     * portal host.
     */
    private static final String PORTAL = "https://app.club-portal.example?fromapp=true";

    /** Exit codes the code asked for; a SecurityManager turns System.exit into a record. */
    private final List<Integer> exits = new ArrayList<>();
    private SecurityManager previousManager;
    private ActivityController<FullscreenActivity> controller;
    private FullscreenActivity activity;

    @Before
    public void trapExitAndStart() {
        // Read before replacing it, so restoreSecurityManager can reinstate the exact previous
        // manager, even if that is null.
        previousManager = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so every other permission check passes and only exits are intercepted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Recorded before throwing, so the status is kept although the exception stops the
                // exiting code from going on.
                exits.add(status);
                throw new SecurityException("exit trapped");
            }
        });
        controller = Robolectric.buildActivity(FullscreenActivity.class);
        // This is the instance before onCreate; after recreate() the controller holds a new one,
        // which is why the tests fetch it again.
        activity = controller.get();
    }

    @After
    public void restoreSecurityManager() {
        System.setSecurityManager(previousManager);
    }

    /**
     * Runs every task posted to the main looper that falls due within millis of virtual time;
     * idle(0) runs only tasks that are already due.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the whole lifecycle up to visible, then a further second so the delayed hide and other
     * startup tasks have finished.
     */
    private void setup() {
        controller.setup();
        idle(1000);
    }

    @Test
    public void pageStartShowsLoadingAndFinishRevealsTheWebView() {
        setup();
        WebView webView = activity.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Dismissed and controls shown first, so the assertions below show what onPageStarted does
        // rather than leftover startup state.
        activity.loadingDialog.dismiss();
        activity.controlsView.setVisibility(View.VISIBLE);

        client.onPageStarted(webView, PORTAL, null);
        assertTrue(activity.loadingDialog.isShowing());
        assertEquals(View.GONE, activity.controlsView.getVisibility());

        // Hidden first so VISIBLE afterwards proves that onPageFinished reveals the WebView.
        webView.setVisibility(View.GONE);
        client.onPageFinished(webView, PORTAL);
        assertFalse(activity.loadingDialog.isShowing());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void loadErrorOffersRetryAndAnyOtherCloseExits() {
        setup();
        WebView webView = activity.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A host lookup failure sets noInternet, hides the WebView, drops the loading dialog and
        // shows the offline dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", PORTAL);
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        assertTrue(activity.noInternet);
        assertEquals(View.GONE, webView.getVisibility());
        assertFalse(activity.loadingDialog.isShowing());

        // The close button retries: the flag clears, loading shows again and the WebView reloads
        // exactly once, with no exit.
        offline.findViewById(R.id.btnClose).performClick();
        idle(0);
        assertFalse(offline.isShowing());
        assertFalse(activity.noInternet);
        assertTrue(activity.loadingDialog.isShowing());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertTrue(exits.isEmpty());

        // A different error code leads to the same dialog; cancelling it instead of using the
        // button exits with status 0.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "offline", PORTAL);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle(0);
        assertEquals(List.of(0), exits);
    }

    @Test
    public void backStepsThroughPortalHistoryElseExits() {
        setup();
        // Recreation, as on rotation, loads the portal again when no page had committed...
        controller.recreate();
        activity = controller.get();
        ShadowWebView web = shadowOf(activity.webView);
        // The recreated activity loaded the portal again, since no page had committed.
        assertEquals(PORTAL, web.getLastLoadedUrl());
        // Two entries leave the WebView on the news page with the portal page behind it.
        web.pushEntryToHistory(PORTAL);
        web.pushEntryToHistory("https://app.club-portal.example/news");
        // ...and otherwise restores the page and its history.
        controller.recreate();
        activity = controller.get();
        web = shadowOf(activity.webView);
        assertEquals("https://app.club-portal.example/news", activity.webView.getUrl());

        // On a portal page with history behind it, Back goes back one entry and does not exit.
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(PORTAL, activity.webView.getUrl());
        assertTrue(exits.isEmpty());

        // At the first history entry there is nothing to go back to, so Back exits with status 0.
        activity.onBackPressed();
        assertEquals(List.of(0), exits);

        // A page on another host exits on Back even though history exists, and so does a portal
        // page while the WebView is hidden; goBack stays at one.
        web.pushEntryToHistory("https://elsewhere.example/");
        activity.onBackPressed();
        activity.webView.setVisibility(View.GONE);
        web.pushEntryToHistory(PORTAL);
        activity.onBackPressed();
        assertEquals(List.of(0, 0, 0), exits);
        assertEquals(1, web.getGoBackInvocations());

        // The Back key steps back on any page the WebView can go back from.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Unlike onBackPressed, the key goes back even with the WebView hidden, and reports the
        // key as handled.
        assertEquals(2, web.getGoBackInvocations());

        // Before any page has committed the WebView has no URL: Back exits.
        activity.webView = new WebView(activity);
        // A fresh WebView has no URL, which the Back handling treats as no page to go back to.
        activity.onBackPressed();
        assertEquals(List.of(0, 0, 0, 0), exits);
    }

    @Test
    public void tapsToggleControlsAndSystemBars() {
        // Stops short of resume so the hide scheduled at start can be timed: nothing at 99 ms,
        // hidden at 100 ms.
        controller.create().start().postCreate(null);
        assertTrue(activity.controlsVisible);
        idle(99);
        assertTrue(activity.controlsVisible);
        idle(1);
        assertFalse(activity.controlsVisible);
        assertEquals(View.GONE, activity.controlsView.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        // 300 ms after the hide, the immersive sticky flag is set on the content view.
        idle(300);
        assertTrue((activity.contentView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        controller.resume().visible();

        // Show: the layout goes under the bars now, the controls 300 ms later.
        activity.contentView.performClick();
        // Showing sets only the two layout flags at once, clearing the hide flags.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION,
                activity.contentView.getSystemUiVisibility());
        // The controls stay hidden until exactly 300 ms after the tap.
        idle(299);
        assertEquals(View.GONE, activity.controlsView.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, activity.controlsView.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());

        // Hide, then show again before the bars go: the pending hide is cancelled.
        activity.contentView.performClick();
        assertEquals(View.GONE, activity.controlsView.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        // The third tap lands before the bars are hidden; 300 ms later only the layout flags are
        // set and the controls are visible.
        activity.contentView.performClick();
        idle(300);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION,
                activity.contentView.getSystemUiVisibility());
        assertEquals(View.VISIBLE, activity.controlsView.getVisibility());

        // Coming back to the foreground hides them again.
        controller.pause().resume();
        assertEquals(View.GONE, activity.controlsView.getVisibility());

        // The dummy button's touch listener turns a release, and only a release, into a click.
        View dummy = activity.findViewById(R.id.dummy_button);
        // One-element array so the lambda can change the count.
        int[] clicks = {0};
        dummy.setOnClickListener(v -> clicks[0]++);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; only the
        // action differs between the two events.
        dummy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1, clicks[0]);
        dummy.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void fullScreenVideoCoversTheWindowAndRestoresIt() {
        setup();
        FullscreenActivity.FullscreenChromeClient chrome =
                (FullscreenActivity.FullscreenChromeClient) shadowOf(activity.webView).getWebChromeClient();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // LOW_PROFILE and portrait are set first, so the values after hiding show that the earlier
        // state was saved and put back.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int[] hidden = {0};
        // Counts how often the chrome client calls the WebView's hide callback.
        WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;

        View video = new View(activity);
        // Showing adds the video view straight to the decor view and switches it to full immersive
        // flags.
        chrome.onShowCustomView(video, callback);
        assertSame(decor, video.getParent());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE,
                decor.getSystemUiVisibility());

        // Changed while the video is up, so a portrait result after hiding shows the saved
        // orientation is restored, not left as it is.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Hiding detaches the view, restores the saved flags and orientation, and calls the
        // callback once.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(1, hidden[0]);

        // A second show while one is up closes the first and does not add the second.
        chrome.onShowCustomView(video, callback);
        View second = new View(activity);
        chrome.onShowCustomView(second, callback);
        assertNull(video.getParent());
        assertNull(second.getParent());
        assertEquals(2, hidden[0]);
    }
}
