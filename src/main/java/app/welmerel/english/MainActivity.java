/*
 * Builds the start screen in onCreate. It attaches the tab pager, saves the build's version code,
 * creates the notification channel on Android O and later, schedules the daily reminder alarms,
 * forwards a push link to SubActivity and opens CommentActivity when no Google account is signed
 * in. Both follow-up screens are started from the same onCreate, so a push link and the sign-in
 * prompt can both be launched. checkConnection stands apart and leaves its last answer in
 * connected.
 */
package app.welmerel.english;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Calendar;

/**
 * Start screen: the four tab pages, the reminder alarms, push links and the sign-in check.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Holds the last result written by checkConnection. It stays false until a check succeeds and
     * is left unchanged when the check throws.
     */
    boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new tabpagerAdapter(getSupportFragmentManager()));

        // Read by MethodCalled.passUIDANDVCODEToBrowser.
        SharedPreferences settings = getSharedPreferences("myuid", MODE_PRIVATE);
        settings.edit().putInt("AppVersionCode", BuildConfig.VERSION_CODE).apply();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("MyNotifications", "MyNotifications", NotificationManager.IMPORTANCE_DEFAULT);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        setReminders();

        // Put by MyMessagingService on the notification of a push message.
        String link = getIntent().getStringExtra("LINK");
        if (link != null) {
            Intent intent = new Intent(this, SubActivity.class);
            intent.putExtra("mUrl", link);
            intent.putExtra("mTitle", getString(R.string.app_name));
            startActivity(intent);
        }

        if (GoogleSignIn.getLastSignedInAccount(this) == null) {
            startActivity(new Intent(this, CommentActivity.class));
        }
    }

    /**
     * One daily alarm per AlarmReceiver slot: slot 1 at 07:00, each next slot 90 minutes later,
     * slot 11 at 22:00.
     */
    private void setReminders() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Slot 5 starts at 07:00 and adds 360 minutes, so it fires at 13:00. A time already past
        // today is moved to the same time tomorrow, so the first trigger is not left in the past.
        for (int slot = 1; slot <= 11; slot++) {
            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.putExtra("NotificationSeq", slot);
            // Using the slot as request code keeps eleven separate PendingIntents. With one shared
            // code, FLAG_UPDATE_CURRENT would hand back the same PendingIntent, and each slot
            // would overwrite the previous slot's extra and alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, slot, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 7);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.MINUTE, (slot - 1) * 90);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public boolean checkConnection() {
        boolean sysConn = true;
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo can return null for a network type the device lacks. The resulting
            // exception lands in the catch, and the method then answers true.
            connected = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                    connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
            sysConn = connected;
        } catch (Exception e) {
            // network state unavailable (also before onCreate): assume connected
        }
        return sysConn;
    }
}
