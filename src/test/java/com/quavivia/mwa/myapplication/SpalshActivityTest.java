/*
 * Robolectric test of the app's start: the splash screen goes full screen with no action bar and,
 * one second after it is created, starts FullscreenActivity and finishes. The intent it sends then
 * starts the main screen, whose loading dialog must show with its image decoded and whose WebView
 * must have loaded the portal URL.
 */
package com.quavivia.mwa.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the splash screen, then the portal behind the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class SpalshActivityTest {

    @Test
    public void splashGoesFullScreenThenOpensThePortal() throws InterruptedException {
        // Taken before setup so the one-second delay is measured from the moment the splash is
        // created.
        long start = SystemClock.uptimeMillis();
        SpalshActivity splash = Robolectric.buildActivity(SpalshActivity.class).setup().get();
        assertTrue((splash.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(splash.getSupportActionBar().isShowing());

        // Advances to one millisecond short of the delay, when no activity may have been started
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The last millisecond makes the start fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Unlike peek, this takes the intent off the queue.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash's own intent, so the main screen starts as it would after the
        // splash.
        FullscreenActivity main = Robolectric.buildActivity(FullscreenActivity.class, next).setup().get();
        assertTrue(main.loadingDialog.isShowing());
        ImageView image = main.loadingDialog.findViewById(R.id.imageView);
        // Glide decodes the image off the main thread and posts it back.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        assertEquals("https://app.club-portal.example?fromapp=true", shadowOf(main.webView).getLastLoadedUrl());
    }
}
