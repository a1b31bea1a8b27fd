/*
 * Checks two MainActivity helpers: the rating notification and sharing the wallpaper thumbnail.
 * The notification test calls showRatingNotification three times, first without the keyboard app,
 * then with it, and then again after cancelling everything, and checks what the
 * NotificationManager shadow holds each time. The share test calls the static
 * shareWallpaperThumbnail and checks the chooser it starts, the intent inside it and the file
 * written to external storage.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 10: the rating notification (once, with the keyboard app installed) and the share-thumbnail chooser. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRatingAndShareTest {

    @Test
    public void theRatingNotificationShowsOnceWithTheKeyboardInstalled() throws Exception {
        Application app = Home.start(true);
        MainActivity home = Home.mainScreen();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        home.showRatingNotification();
        // Without the keyboard app installed, nothing is posted.
        assertEquals(0, shadowOf(notifications).size());

        Home.installKeyboard();
        home.showRatingNotification();
        // Read under the fixed id 12345, so the helper must post with that id. Its content intent
        // must open the store page through a market URI.
        Notification rating = shadowOf(notifications).getNotification(12345);
        assertEquals("Enjoying your new keyboard theme?", shadowOf(rating).getContentTitle().toString());
        assertEquals("market://details?id=com.privolor.diamond.live.wallpaper",
                shadowOf(rating.contentIntent).getSavedIntent().getDataString());
        // After cancelAll the manager is empty, so the last zero count shows the helper remembered
        // it already posted, not just that a notification was still showing.
        notifications.cancelAll();
        home.showRatingNotification();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theThumbnailIsSharedThroughTheChooser() throws Exception {
        Application app = Home.start(true);
        // Called on the application, so the chooser is found among activities started from the
        // application context.
        MainActivity.shareWallpaperThumbnail(app);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_ATTACH_DATA intent as its EXTRA_INTENT. That intent carries
        // a JPEG content URI from the app's file provider, ending in "/wallpaper.jpg".
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpeg", attach.getType());
        assertTrue(attach.getDataString().startsWith("content://com.privolor.diamond.live.wallpaper.provider/"));
        assertTrue(attach.getDataString().endsWith("/wallpaper.jpg"));
        // The thumbnail must really be written to the app's external files directory, non-empty,
        // before it is shared.
        assertTrue(new File(app.getExternalFilesDir(null), "wallpaper.jpg").length() > 0);
    }
}
