/*
 * Builds and posts a status-bar notification that opens the given Intent when tapped, in a sticky
 * or a normal form. Both methods wrap the intent in a PendingIntent, take the small and large
 * icons from the optional varargs or fall back to the launcher icon, and build through
 * NotificationCompat. Both post under the same fixed id, so a later call from either method
 * replaces the notification shown before. FLAG_UPDATE_CURRENT means a matching earlier
 * PendingIntent is kept but takes the new intent's extras.
 */
package ng.slots.android.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import ng.slots.android.R;

public class NotificationUtil {

    /**
     * Serves as both the notification id and the PendingIntent request code, so each post replaces
     * the previous notification.
     */
    public static final int NOTIFICATION_ID = 101;

    /**
     * Posts an ongoing notification that "clear all" cannot remove. icons[0], if given, is the
     * small icon and icons[1] the large one; any further entries are ignored. For example, one
     * icon sets only the small icon, and the large icon stays the launcher icon.
     */
    public static void makeStickyNotification(String contentTitle, String text, Context context, Intent intent, int... icons){
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int largeIcon = R.mipmap.ic_launcher;
        int smallIcon = R.mipmap.ic_launcher;

        if(icons.length > 0){
            smallIcon = icons[0];
        }

        if(icons.length > 1) {
            largeIcon = icons[1];
        }

        // setLargeIcon needs a Bitmap rather than a resource id, so the large icon resource is
        // decoded first.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

        Notification notification = null;
        // Builder.build() exists from Jelly Bean (API 16) on; older versions fall back to the
        // deprecated getNotification().
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            notification = notificationBuilder.build();
        } else {
            notification = notificationBuilder.getNotification();
        }
        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(context);
        // Keep the notification in place: ongoing and not removable by "clear all"
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notificationManagerCompat.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Same as makeStickyNotification but without the ongoing and no-clear flags, so the user can
     * dismiss it. Because both methods use NOTIFICATION_ID, this still replaces a sticky
     * notification that is showing.
     */
    public static void makeNotification(String contentTitle, String text, Context context, Intent intent, int... icons){
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        int largeIcon = R.mipmap.ic_launcher;
        int smallIcon = R.mipmap.ic_launcher;

        if(icons.length > 0){
            smallIcon = icons[0];
        }

        if(icons.length > 1) {
            largeIcon = icons[1];
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

        Notification notification = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            notification = notificationBuilder.build();
        } else {
            notification = notificationBuilder.getNotification();
        }
        NotificationManagerCompat notificationManagerCompat =
                NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(NOTIFICATION_ID, notification);
    }

}
