package com.belvilio.callrec;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-recordings notification and its dismissal. */
@RunWith(RobolectricTestRunner.class)
public class NewRecordingsNotificationTest {

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    @Test
    public void shownAfterFiftyOrFiveDaysAndDismissalResetsOnlyItsCount() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        MainAppData data = MainAppData.getInstance();
        int id = NotificationUtil.RECORDING_NOTIFICATION_ID;

        // Nothing new, or a few recordings since a recent use: no notification.
        data.setAppUsedTime(now() - 6 * 86400);
        data.setNewRecoringsCount(0);
        NotificationUtil.showNumNotification();
        data.setAppUsedTime(now() - 60);
        data.setNewRecoringsCount(3);
        NotificationUtil.showNumNotification();
        assertNull(shadow.getNotification(id));

        // More than five days since the last use.
        data.setAppUsedTime(now() - 6 * 86400);
        NotificationUtil.showNumNotification();
        assertEquals("3 new recordings", shadow.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Fifty recordings, even with a recent use; the same notification is updated.
        data.setAppUsedTime(now() - 60);
        data.setNewRecoringsCount(50);
        NotificationUtil.showNumNotification();
        assertEquals(1, shadow.size());
        Notification n = shadow.getNotification(id);
        assertEquals("50 new recordings", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Dismissing the Dropbox notification leaves the count alone.
        NotificationUtil.showNotification(NotificationUtil.DROPBOX_NOT_LINKED_NOTIFICATION_ID, "not linked");
        data.setAppUsedTime(1000);
        shadow.getNotification(NotificationUtil.DROPBOX_NOT_LINKED_NOTIFICATION_ID).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, data.getNewRecoringsCount());
        assertEquals(1000, data.getAppUsedTime());

        // Dismissing the new-recordings notification resets the count and the last use time.
        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, data.getNewRecoringsCount());
        assertTrue(now() - data.getAppUsedTime() < 5);
    }
}
