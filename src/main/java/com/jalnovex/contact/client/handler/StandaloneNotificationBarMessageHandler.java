/*
 * Receives push messages, turns each one's data map into either an in-app broadcast or a
 * status-bar notification, and optionally adds a picture loaded from the "ig" URL. When "ig" is
 * non-empty, onMessageReceived starts an asynchronous Picasso load and defers notifyPush to the
 * target's callbacks; otherwise it calls notifyPush at once. notifyPush sends a local broadcast if
 * MOMLStandaloneActivity or MOMLAppActivity reports itself running, and otherwise posts a
 * notification that opens MOMLStandaloneActivity with the same payload as extras. The static
 * loading set is shared by all instances and keeps in-flight targets reachable until their
 * callbacks fire.
 */
package com.jalnovex.contact.client.handler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MOMLStandaloneActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.common.RoundedTransformation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STANDALONE用通知バーメッセージ処理
 */
public class StandaloneNotificationBarMessageHandler extends FirebaseMessagingService {

    /**
     * The tag is the simple name of the Firebase base class, so this class's log lines appear
     * under that name rather than its own.
     */
    private static final String TAG = FirebaseMessagingService.class.getSimpleName();
    public static final int NOTIFICATION_ID = 1;
    // Picasso holds a Target only weakly, so each one is kept here until its image loads or fails.
    private static final Set<Target> loading = Collections.synchronizedSet(new HashSet<Target>());

    /**
     * The application-wide context, used for Picasso, resources, the notification manager and the
     * notification's PendingIntent.
     */
    private Context context;

    public StandaloneNotificationBarMessageHandler() {
        this.context     = JalnovexApplication.getJalnovexApplicationContext();
    }

    /**
     * 通知バーメッセージ表示
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        // Raw key/value payload of the message; every field read below comes from this map by key.
        Map data = remoteMessage.getData();

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + data.get("message"));

        // A null or empty "ig" value skips image loading entirely, and the notification is shown
        // text-only.
        String imageUri = (String)data.get("ig");
        try {
            if (imageUri != null && imageUri.length() > 0) {
                // Either callback removes the target from the pending set and ends in notifyPush,
                // so a failed download still shows the message, only without a picture.
                final Target target = new Target(){
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        loading.remove(this);
                        notifyPush(data, bitmap);
                    }
                    public void onBitmapFailed(Drawable errorDrawable) {
                        loading.remove(this);
                        Log.i("image load", "onBitmapFailed");
                        notifyPush(data, null);
                    }
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.i("image load", "placeHolderDrawable");
                    }
                };
                // Registered before the request is posted so the target stays strongly reachable
                // during the whole load.
                loading.add(target);
                // Images larger than 1024x1024 are scaled down and center-cropped. Smaller images
                // keep their size. Picasso loads into a target only on the main thread, and messages
                // arrive on a worker thread.
                final RequestCreator request = Picasso.with(context)
                        .load(imageUri)
                        .resize(1024, 1024)
                        .onlyScaleDown()
                        .centerCrop()
                        .transform(new RoundedTransformation(30, 0, Color.WHITE))
                ;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        request.into(target);
                    }
                });
            } else {
                // No image requested, so the notification is built immediately on the receiving
                // thread.
                notifyPush(data, null);
            }
        } catch (Exception ex) {
            // Any exception while setting up the image request falls back to a text-only
            // notification, so the message itself is not lost.
            notifyPush(data, null);
        }
    }

    /**
     * PUSH表示処理
     * @param data
     * @param img
     */
    private void notifyPush(Map data, Bitmap img) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is keyed on the storeId last saved in default preferences: a stored "42"
        // gives id "channel_42_01" and name "channel_42".
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext());
        String savedStoreId = pref.getString("storeId", "");
        String channelId = "channel_" + savedStoreId + "_01";
        String channelName = "channel_" + savedStoreId;
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = null;

        // Notification channels exist only from API 26; below that, mChannel stays null and sound
        // and vibration are set on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(channelId, channelName, importance);

            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Android reads this array as alternating off/on durations in milliseconds: wait 100,
            // vibrate 200, wait 300, and so on.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 600, 700});

            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Any of these keys may be missing; a null value is passed through unchanged into the
        // broadcast or intent extras.
        String message       = (String)data.get("alert");
        String messageId     = (String)data.get("mi");
        String menuType      = (String)data.get("mt");
        String storeId       = (String)data.get("si");
        String imageUri      = (String)data.get("ig");
        String adId          = (String)data.get("ad");
        String header        = (String)data.get("h");
        String linkUrl       = (String)data.get("pl");
        String sound = (String)data.get("sound");

        // Sound choice: no "sound" key gives the default notification sound; "vibration" in any
        // case gives no sound; any other value is looked up as a raw resource name, falling back
        // to the default when getIdentifier returns 0.
        Uri soundUri = null;
        if (sound == null) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            if (sound.equalsIgnoreCase("vibration")) {
                soundUri = null;
            } else {
                int soundId = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
                if (soundId > 0) {
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
                } else {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
            }
        }

        // アプリが起動中の場合
        if (MOMLStandaloneActivity.isRunning || MOMLAppActivity.isRunning) {
            // With an activity in the foreground, no notification is posted; the running activity
            // gets the payload through an in-process broadcast with action "gcmMessageReceived",
            // and menuType is sent under both "menuType" and "runData".
            Intent notificationMessage = new Intent("gcmMessageReceived");
            notificationMessage.putExtra("message", message);
            notificationMessage.putExtra("messageid", messageId);
            notificationMessage.putExtra("menuType", menuType);
            notificationMessage.putExtra("runData", menuType);
            notificationMessage.putExtra("storeId", storeId);
            notificationMessage.putExtra("ig", imageUri);
            notificationMessage.putExtra("ad", adId);
            notificationMessage.putExtra("h", header);
            notificationMessage.putExtra("pl", linkUrl);
            LocalBroadcastManager.getInstance(this).sendBroadcast(notificationMessage);
        // アプリが起動していない場合
        } else {
            NotificationCompat.Builder mBuilder;
            // Seconds since the epoch, truncated to int, e.g. 5,250 ms gives 5; used as the
            // PendingIntent request code so that messages a second or more apart get distinct
            // PendingIntents.
            int notificationId = (int)(System.currentTimeMillis()/1000);

            // CLEAR_TOP with SINGLE_TOP reuses an existing MOMLStandaloneActivity at the top of
            // the task and hands it this intent instead of creating another instance.
            Intent notificationIntent = new Intent(context, MOMLStandaloneActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .setAction(Intent.ACTION_MAIN).putExtra("message", message);

            notificationIntent.putExtra("messageid", messageId);
            notificationIntent.putExtra("menuType", menuType);
            notificationIntent.putExtra("runData", menuType);
            notificationIntent.putExtra("storeId", storeId);
            notificationIntent.putExtra("ig", imageUri);
            notificationIntent.putExtra("ad", adId);
            notificationIntent.putExtra("h", header);
            notificationIntent.putExtra("pl", linkUrl);
            // Lets the activity tell a tap on a background notification apart from the foreground
            // broadcast path.
            notificationIntent.putExtra("PUSH_MESSAGE_FROM_BACKGROUND", true);

            // Extras are not part of intent equality, so without distinct request codes two
            // notifications could resolve to one PendingIntent; FLAG_IMMUTABLE fixes the extras at
            // creation time.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // mChannel is non-null here because the same SDK check created it above.
                mBuilder = new NotificationCompat.Builder(context, mChannel.getId())
                        .setAutoCancel(true)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(context.getString(R.string.standalone_app_name))
                        .setTicker(message)
                        .setSound(soundUri)
                        .setContentText(message)
                ;
            } else {
                mBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                        .setContentTitle(context.getString(R.string.standalone_app_name))
                        .setTicker(message)
                        .setSound(soundUri)
                        .setContentText(message)
                ;

                long[] vibrate = { 2000 };
                mBuilder.setVibrate(vibrate);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId(channelId);
            }

            // Without a picture the message is shown as expandable big text; with one, the picture
            // fills the expanded view, the message becomes its summary and priority is raised to
            // maximum.
            if (img == null) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle(context.getString(R.string.standalone_app_name));
                bigTextStyle.bigText(message);

                mBuilder.setStyle(bigTextStyle);
            } else {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.setBigContentTitle(context.getString(R.string.standalone_app_name));
                bigPictureStyle.bigPicture(img);
                bigPictureStyle.setSummaryText(message);

                mBuilder.setStyle(bigPictureStyle);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            }

            mBuilder.setContentIntent(contentIntent);

            // The id is recomputed from the clock, so each message gets its own notification; two
            // messages within the same second share an id and the later one replaces the earlier.
            mNotificationManager.notify((int)(System.currentTimeMillis()/1000), mBuilder.build());
        }
    }

    /**
     * 通知バーアイコン判断
     * @return
     */
    private int getNotificationIcon() {
        // From Lollipop, the status-bar icon is the dedicated ic_stat_cont drawable; older
        // versions use the full launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_cont : R.drawable.ic_launcher;
    }
}
