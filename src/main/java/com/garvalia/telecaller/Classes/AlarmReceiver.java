/*
 * Turns any broadcast it receives into a follow-up reminder notification that opens
 * FollowUpUsersActivity when tapped. The context from onReceive is kept in a field for
 * sendNotification to use.
 */
package com.garvalia.telecaller.Classes;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.garvalia.telecaller.Activity.FollowUpUsersActivity;
import com.garvalia.telecaller.R;

public class AlarmReceiver extends BroadcastReceiver {
    Context context;
    @Override
    public void onReceive(Context contxt, Intent intent) {
        context=contxt;
        sendNotification("Telecaller App", "Followup user call time..");
    }
    private void sendNotification(String messageTitle, String messageBody) {
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =  new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_telecaller);
        Intent intent = new Intent(context, FollowUpUsersActivity.class);
        // The truncated current time serves as both the PendingIntent request code and the
        // notification id. Alarms at different milliseconds therefore add separate notifications
        // instead of replacing one another.
        int request_code = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, request_code, intent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        // Tapping the notification opens the activity and removes the notification.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentTitle("" + messageTitle);
        notificationBuilder.setContentText("" + messageBody);
        notificationBuilder.setStyle( new NotificationCompat.BigTextStyle().bigText("" + messageBody));
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(request_code , notificationBuilder.build());
    }
}
