/*
 * Captures the intent MainActivity uses to start NotificationService on its first GPS location,
 * then closes the activity. Next it runs the service by hand with that intent and sends one
 * barometer reading. It checks the single notification posted, that both notifications name
 * existing channels, and that the service stops itself.
 */
package com.telnolio.pressurelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void serviceStartedOnFirstFixPostsOneReadingOnItsChannelAndStops() throws Exception {
        Application app = Device.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = MainActivityTest.launch();
        // The offset is stored after launch but before the location, and the service applies it.
        // 1000 mb plus 2.5 gives the 1002.50 station value, and the 80 m location adds the same 10
        // mb as on the main screen, giving 1012.50 at sea level.
        app.getSharedPreferences("offset", 0).edit().putString("status", "on").putFloat("value", 2.5f).apply();
        Device.fix(40.0, -75.1, 80);
        Device.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        controller.get().notificationTimer.cancel();
        controller.pause().stop().destroy();

        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        Device.idle();
        Device.reading(1000f);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification(1321);
        assertEquals("Recent Pressure Data", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Station: 1002.50(mb)\nSLP: 1012.50(mb)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The posted notification and the foreground notification must each name a channel that
        // the notification manager knows.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertNotNull(manager.getNotificationChannel(shadowOf(service.get()).getLastForegroundNotification().getChannelId()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
