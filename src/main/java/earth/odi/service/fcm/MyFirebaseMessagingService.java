/*
 * Handles incoming Firebase messages in two independent steps: it broadcasts a launcher badge
 * count taken from the data payload, then posts a system notification. The notification reuses the
 * message's title and body, tries to download the "profile_img" URL as its large icon, and opens
 * Vidimap_Notice when tapped. A failure in the badge step never stops the notification step, and
 * exceptions from either step are swallowed rather than rethrown.
 */
package earth.odi.service.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import earth.odi.service.R;
import earth.odi.service.Vidimap_Notice;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String TAG = getClass().getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A missing "badge" key passes null to parseInt, which throws NumberFormatException, so
        // the broadcast is simply skipped.
        try {
            int badgeCount = Integer.parseInt(remoteMessage.getData().get("badge"));

            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", "earth.odi.service"); //패키지명을 넣습니다.
            intent.putExtra("badge_count_class_name", "earth.odi.service.Vidimap_Intro");
            intent.putExtra("badge_count", badgeCount);
            sendBroadcast(intent);
        }catch (NullPointerException nullException) {
        }catch (NumberFormatException e){
        }

        // Kept in its own try so a bad badge value cannot block the notification; a message with
        // no notification part makes getNotification() return null, and the resulting
        // NullPointerException ends here with nothing shown.
        try {

            sendNotification(remoteMessage);
        } catch (NullPointerException nullException) {
        } catch (NumberFormatException e) {

        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, Vidimap_Notice.class);
        intent.putExtra("APP_REFERER", "FCM");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);


        URL url; HttpURLConnection conn = null; Bitmap returnbitmap=null; InputStream is;
        // get image from URL make bitmap

        try {

            // A missing "profile_img" key makes new URL throw MalformedURLException, which is an
            // IOException, so the launcher icon is used instead; a response that cannot be decoded
            // leaves returnbitmap null.
            url = new URL(remoteMessage.getData().get("profile_img"));
            conn= (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            returnbitmap= BitmapFactory.decodeStream(is);

        } catch (IOException e) {
            e.printStackTrace();
            returnbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        } finally {
            // conn stays null when building the URL or opening the connection fails, hence the
            // check.
            if (conn != null) {
                conn.disconnect();
            }
        }

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(returnbitmap)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setColor(getResources().getColor(android.R.color.holo_purple));


        // From Lollipop on, the large icon is replaced with the launcher icon, so the downloaded
        // bitmap shows only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(icon);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
