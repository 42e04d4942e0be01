/*
 * Robolectric tests of MainActivity's onCreate. One checks the tab pager, the stored version code,
 * the notification channel, the eleven reminder alarms and the sign-in prompt. The other checks
 * that a push link opens SubActivity and that a signed-in user gets no prompt.
 */
package app.welmerel.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;


import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStandIns();
    }

    @Test
    public void startShowsTabsStoresVersionSchedulesRemindersAndAsksSignIn() {
        // setup runs onCreate, which also schedules the alarms and starts the next screen checked
        // at the end.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"English", "Social", "Latest", "Notes"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        assertEquals(BuildConfig.VERSION_CODE, activity.getSharedPreferences("myuid", Context.MODE_PRIVATE).getInt("AppVersionCode", 0));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("MyNotifications"));

        // The shadow AlarmManager keeps every alarm that was set, one per slot.
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(11, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
            // The slot is read back from the extra in each alarm's saved broadcast intent.
            int slot = broadcast.getIntExtra("NotificationSeq", -1);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Compares minutes since midnight, so a time moved to tomorrow still matches: slot 11
            // gives 420 + 900 = 1320, which is 22:00.
            assertEquals(7 * 60 + (slot - 1) * 90, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        // With nobody signed in, the profile screen is the activity started.
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pushLinkOpensQuestionScreenAndSignedInUserIsNotAskedAgain() {
        // A signed-in user makes GoogleSignIn report an account, so no profile screen is started.
        TestSupport.signIn("ann@example.com");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("LINK", "https://mcq.learnhub.example/p/q.html");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://mcq.learnhub.example/p/q.html", next.getStringExtra("mUrl"));
        assertEquals(activity.getString(R.string.app_name), next.getStringExtra("mTitle"));
        // Only SubActivity was started; the sign-in prompt was skipped.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
