/*
 * Receives Firebase Cloud Messaging callbacks and turns messages that carry a notification payload
 * into a local notification titled with the app name. The notification opens MainActivity as a
 * launcher entry. It uses a channel whose id comes from resources, and that channel is created on
 * Android O and later. Token refreshes are logged and passed to sendRegistrationToServer, and the
 * other callbacks only defer to the superclass.
 */
package com.cc.ssplibrary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null) return;
        // Only the payload's body is used; its title is replaced by the app name.
        notification(this, getString(R.string.app_name), remoteMessage.getNotification().getBody());
    }

    /**
     * Called if the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(@NonNull String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(@NonNull String s, @NonNull Exception e) {
        super.onSendError(s, e);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Builds and posts one notification with id 0, so each new message replaces the previous
     * notification instead of adding another.
     */
    protected void notification(Context context, String contentTitle, String contentText) {
        // 建立通知管理員 (如果要多一起做只有id個別不同,並且Notification.Builder(context)需要放到for裡面,需要給個別id(例如 0,1,2))
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 建立通知管理員
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        // 取得現在時間
        long when = System.currentTimeMillis();
        // 建立意圖，目前這個activity轉換到MainActivity
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // 設定為肇始狀態與主要型態
        notificationIntent.setAction(Intent.ACTION_MAIN);
        // 在Launcher上執行
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        //清空所有Activity
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 亂數建立RequestCode防止PendingIntent在不同訊息中重複。
        Random r = new Random(System.currentTimeMillis());
        // Because the seed is the current time, two calls within the same millisecond get the same
        // request code.
        int rCode = r.nextInt();
        r.nextInt();
        // 建列要等待的Intent
        PendingIntent pendingIntent = PendingIntent.getActivity(context, rCode, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);
        // 建立通知格式，title、message等等
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(contentText)            //message內容
                .setSmallIcon(R.drawable.ic_stat_ic_notification)       //設定狀態列（劃下）裡之燈號
                .setTicker(contentTitle)                //可以在狀態列秀出訊息。
                .setContentTitle(contentTitle)         //這是Title
                .setAutoCancel(true)                    //點ㄧ下後訊息就不再狀態列顯示了
                .setSound(soundUri)                     //通知聲音
                .setWhen(when)                          //when訊息傳送來時間
                .setContentIntent(pendingIntent);       //按一下後要開啟的Intent
        // On API 26 and later the channel must exist before notify, or the notification is not
        // shown; repeat calls with the same id do not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(0, mBuilder.build());
    }


    /**
     * A simpler variant of notification(): it has no title, uses a fixed request code of 0, and
     * its intent has no launcher action or category.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and the same intent on every call, each call resolves to the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = "Channel human readable title";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
