/*
 * Robolectric checks for posted notifications: AlarmReceiver builds one per scheduled slot number,
 * and MyMessagingService builds one per push message. Each case checks the "MyNotifications"
 * channel, that a tap opens MainActivity, and that only one notification is showing, since each
 * new one replaces the last. The push case then follows the tap into MainActivity to see its link
 * handed on to SubActivity.
 */
package app.welmerel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStandIns();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String text(Notification n) {
        // Converted with toString since the extra is read as a CharSequence.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static Intent opens(Notification n) {
        // The intent saved inside the PendingIntent a tap would fire.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Calls the receiver directly; every slot must leave exactly one notification under id 100,
     * replacing any earlier one.
     */
    private Notification receive(Intent broadcast) {
        new AlarmReceiver().onReceive(app, broadcast);
        assertEquals(1, shadowOf(notifications).size());
        return shadowOf(notifications).getNotification(100);
    }

    private static Intent slot(int seq) {
        return new Intent().putExtra("NotificationSeq", seq);
    }

    @Test
    public void scheduledReminderPostsSlotTextOnChannelAndOpensMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Creating MainActivity sets up the channel and schedules alarms; the loop picks the alarm
        // whose broadcast carries slot 5, a missing extra reading as -1.
        assertNotNull(notifications.getNotificationChannel("MyNotifications"));
        Intent slot5 = null;
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            if (broadcast.getIntExtra("NotificationSeq", -1) == 5) {
                slot5 = broadcast;
            }
        }

        Notification n = receive(slot5);

        assertEquals("MyNotifications", n.getChannelId());
        assertEquals("Vocab: You can achieve it.", title(n));
        assertTrue(text(n), text(n).endsWith("\n\nObjective General English."));
        assertEquals(MainActivity.class.getName(), opens(n).getComponent().getClassName());

        // Slot 11 replaces the slot-5 notification under the same id.
        n = receive(slot(11));
        assertEquals("Good Night!\uD83D\uDE34", title(n));
        assertEquals("MyNotifications", n.getChannelId());
    }

    @Test
    public void slotZeroAndUnknownSlotPostTheExamReminder() {
        Notification zero = receive(slot(0));
        assertEquals("WBPSC - Make it happen.", title(zero));
        assertEquals(MainActivity.class.getName(), opens(zero).getComponent().getClassName());

        // Slot 42 matches no known slot and falls back to the same reminder as slot 0.
        Notification unknown = receive(slot(42));
        assertEquals(title(zero), title(unknown));
        assertEquals(text(zero), text(unknown));
        assertEquals("MyNotifications", unknown.getChannelId());
    }

    @Test
    public void eachPushMessageNotificationOpensItsOwnLink() {
        MyMessagingService service = Robolectric.buildService(MyMessagingService.class).create().get();
        service.onMessageReceived(push("Quiz one", "https://mcq.learnhub.example/p/push.html?id=1"));
        String link = "https://mcq.learnhub.example/p/push.html?id=2";

        // The second push replaces the first, and its tap intent carries its own link in "LINK".
        service.onMessageReceived(push("Quiz two", link));

        assertEquals(1, shadowOf(notifications).size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("MyNotifications", n.getChannelId());
        assertEquals("Quiz two", title(n));
        Intent tap = opens(n);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(link, tap.getStringExtra("LINK"));

        TestSupport.signIn("ann@example.com");
        // Opening MainActivity with that tap intent while signed in hands the link to SubActivity
        // as "mUrl".
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getStringExtra("mUrl"));
    }

    private static RemoteMessage push(String message, String link) {
        // The data map carries the message shown as title, an image address and the link to open.
        return new RemoteMessage.Builder("to@fcm")
                .addData("message", message)
                .addData("image", "http://127.0.0.1:9/x.png")
                .addData("link", link)
                .build();
    }
}
