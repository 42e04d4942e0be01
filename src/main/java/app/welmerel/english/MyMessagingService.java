/*
 * Turns each incoming push data message into a system notification. onMessageReceived reads the
 * message, image and link entries from the data payload and downloads the image synchronously with
 * getBitmapfromUrl. sendNotification then builds a big-picture notification whose tap opens
 * MainActivity with the link as the LINK extra. The downloaded bitmap is also kept in the bitmap
 * field, which every message overwrites. Because the notification id is always 0, a new message
 * replaces the previous notification instead of adding another.
 */
package app.welmerel.english;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyMessagingService extends FirebaseMessagingService {
    /**
     * Last downloaded image; null when the download or decoding failed.
     */
    Bitmap bitmap;
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // Missing keys give null values; a null image entry makes new URL throw inside
        // getBitmapfromUrl's try, so the notification is built with a null picture.
        String message = remoteMessage.getData().get("message");
        String imageUri = remoteMessage.getData().get("image");
        String mUrl = remoteMessage.getData().get("link");
        bitmap = getBitmapfromUrl(imageUri);
        sendNotification(message, bitmap,mUrl);
    }

    private void sendNotification(String messageBody, Bitmap image, String mUrl) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity, so the tap lands on
        // MainActivity instead of stacking above other screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("LINK", mUrl);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose LINK extra is replaced by the newest message; FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // On Android 8 and later the notification is shown only if a channel with the id set below
        // has been registered.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(image)
                .setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(messageBody)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId("MyNotifications");

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 replaces any earlier notification posted by this service.
        notificationManager.notify(0, notificationBuilder.build());
    }
    /**
     * Blocks until the whole image is fetched and decoded. Any exception, such as a null or
     * malformed URL or a network error, is printed and yields null, and decodeStream also returns
     * null for data it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
