/*
 * Receives push messages and turns each into a system notification. onMessageReceived reads the
 * text fields and entity id from the data bundle and passes them to sendNotification. That method
 * builds an intent to NavigationActivity carrying the same fields as extras, optionally attaches a
 * downloaded picture, and posts the notification. Failures are reported to Mint and never thrown,
 * at worst leaving the entity id at 0 or posting no notification.
 */
package ng.slots.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.splunk.mint.Mint;
import com.squareup.picasso.Picasso;

import ng.slots.android.R;
import ng.slots.android.activities.NavigationActivity;
import ng.slots.android.utils.AppLog;

public class SlotGcmListenerService extends GcmListenerService {

    private static final String TAG = "SlotGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        String title = data.getString("title");
        String imageUrl = data.getString("image_url");
        String type = data.getString("type");
        // Stays 0 when entity_id is absent or not an integer, since Integer.parseInt(null) or a
        // bad string throws NumberFormatException, which is caught below.
        int entityId = 0;
        try {
            entityId = Integer.parseInt(data.getString("entity_id"));
        } catch (Exception ex) {
            ex.printStackTrace();
            Mint.logException(ex);
            AppLog.e(SlotGcmListenerService.class.getSimpleName(), ex.getMessage());
        }


        Log.d(TAG, "Title: " + from);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "ImageUrl: " + imageUrl);
        Log.d(TAG, "Type: " + type);
        Log.d(TAG, "EntityId: " + entityId);

        sendNotification(title, message, imageUrl, type, entityId);
    }

    private void sendNotification(String title, String message, String imageUrl, String type, int entityId) {
        // Different types sharing an entity id get separate notifications, each with its own intent
        int notificationId = entityId;
        // Example: entity 5 with type "a" (hashCode 97) gives id 102; a null type throws and the
        // id stays 5. Different pairs can share a sum, e.g. entity 0 with "b" (98) and entity 1
        // with "a" (97), and the later one then replaces the earlier.
        try {
            notificationId += type.hashCode();
        } catch (Exception ex) {
            ex.printStackTrace();
            Mint.logException(ex);
        }

        Intent intent = new Intent(this, NavigationActivity.class);
        // If NavigationActivity is already in the task, activities above it are cleared rather
        // than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("type", type);
        intent.putExtra("entity_id", entityId);
        // The notification id doubles as the request code, so notifications with different ids
        // keep separate PendingIntents and their own extras; FLAG_ONE_SHOT lets each fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        // Any failure while building or posting means no notification is shown; it is only logged.
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLights(0xffff0000, 300, 300)
                    .setAutoCancel(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setColor(Color.parseColor("#ff0000"));
            }

            if (imageUrl != null && !imageUrl.isEmpty()) {
                try {
                    // get() downloads synchronously, which works here because onMessageReceived
                    // runs off the main thread; a failed download only drops the big picture and
                    // the notification still posts.
                    Bitmap bitmap = Picasso.with(this).load(imageUrl).get();
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                } catch (Exception ex){
                    ex.printStackTrace();
                    Mint.logException(ex);
                }
            }
            notificationBuilder.setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Posting with an id already shown replaces that notification instead of adding
            // another.
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
            Mint.logException(ex);
        }
    }

    private int getNotificationIcon() {
        // From Lollipop on, small icons are drawn as white silhouettes, so a separate icon is used
        // there while older versions use the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notificattion_slotng : R.mipmap.ic_launcher;
    }
}
