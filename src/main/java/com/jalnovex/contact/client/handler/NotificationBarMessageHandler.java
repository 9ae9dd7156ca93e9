/*
 * Turns incoming push data messages into either a system notification or an in-app broadcast.
 * onMessageReceived optionally downloads the image named by "ig" through Picasso on the main
 * thread, then hands the data and the bitmap, or null, to notifyPush. notifyPush picks the sound
 * and creates the channel on Android O and later. When neither MainActivity nor MOMLAppActivity is
 * running, it posts a notification whose tap opens MOMLAppActivity or, for ads, the link;
 * otherwise it rebroadcasts the same fields locally as "gcmMessageReceived". The static loading
 * set keeps pending Picasso targets alive during the asynchronous load.
 */
package com.jalnovex.contact.client.handler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.common.RoundedTransformation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationBarMessageHandler extends FirebaseMessagingService {


    private static final String TAG = FirebaseMessagingService.class.getSimpleName();
    /**
     * Application context taken in the constructor; the notification, resource and Picasso calls
     * use it rather than the service itself.
     */
    private Context context;
    public final static int NOTIFICATION_ID = 1;
    // Picasso holds a Target only weakly, so each one is kept here until its image loads or fails.
    private static final Set<Target> loading = Collections.synchronizedSet(new HashSet<Target>());


    /**
     * The context is fetched here, so JalnovexApplication must already provide it when the service
     * is constructed.
     */
    public NotificationBarMessageHandler() {
        super();
        context = JalnovexApplication.getJalnovexApplicationContext();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)  {
        String from = remoteMessage.getFrom();
        // Only the data payload is read. Each key is looked up by name and cast to String, and an
        // absent key yields null.
        final Map data = remoteMessage.getData();

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + data.get("message"));

        String imageUri = (String) data.get("ig");
        try {
            // An image is fetched only when "ig" is non-empty; otherwise the notification goes out
            // at once without a picture.
            if (imageUri != null && imageUri.length() > 0) {
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        // Removing the target from the set before notifying lets it be released.
                        // The failure callback does the same and still notifies without a picture,
                        // so a bad image does not drop the message.
                        loading.remove(this);

                        notifyPush(data, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        loading.remove(this);
                        Log.i("image load", "onBitmapFailed");
                        notifyPush(data, null);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        Log.i("image load", "placeHolderDrawable");
                    }
                };
                // Added before the load starts, so the target is already held when Picasso calls
                // back.
                loading.add(target);

                // onlyScaleDown leaves images smaller than 1024 px as they are. A 2048x1536 image
                // is scaled down, then center-cropped to 1024x1024. Picasso loads into a target only
                // on the main thread, and messages arrive on a worker thread.
                final RequestCreator request = Picasso.with(context)
                        .load(imageUri)
                        .resize(1024, 1024)
                        .onlyScaleDown()
                        .centerCrop()
                        .transform(new RoundedTransformation(30, 0, Color.WHITE));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        request.into(target);
                    }
                });
            } else
                notifyPush(data, null);
        } catch (Exception e) {
            // Any exception while setting up the load falls back to a text-only notification.
            notifyPush(data, null);
        }
    }

    /**
     * Posts the notification for one message, or forwards it in-app. img is the prepared picture
     * or null, and it decides between BigPictureStyle and BigTextStyle.
     */
    private void notifyPush(Map data, Bitmap img){

        Uri soundUri;
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        NotificationChannel mChannel = null;

        String CHANNEL_ID =   "channel_contact_client_01";
        CharSequence name = "channel_contact_client";
        // On O and later, every notification needs a channel. Creating one with the same id on
        // each call keeps the existing channel, so later changes to these light and vibration
        // settings do not reach users who already have it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400});

            mNotificationManager.createNotificationChannel(mChannel);
        }

        String alert = (String)data.get("alert");
        String messageId = (String)data.get("mi");
        String menuType = (String) data.get("mt");

        String storeId = (String) data.get("si");
        String imageUrl = (String) data.get("ig");
        String adId = (String) data.get("ad");
        String header = (String) data.get("h");
        String linkUrl = (String) data.get("pl");
        String sound = (String) data.get("sound");

        // Sound choice: with no "sound" key, the default notification tone plays. "vibration", in
        // any letter case, sets no sound. Any other value is looked up as a raw resource by name,
        // so "bell" resolves res/raw/bell into an android.resource URI, and the default tone is
        // used when getIdentifier returns 0.
        if (sound == null) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }else if (sound.equalsIgnoreCase("vibration")) {
            soundUri = null;
        } else {
            int resID = context.getResources().getIdentifier(sound, "raw",  context.getPackageName());
            if (resID <= 0) {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resID);
        }

        // A system notification is posted only while neither activity is running; when one is, the
        // message goes to the running UI through the local broadcast at the end instead.
        if(!MainActivity.isRunning && !MOMLAppActivity.isRunning) {

            // Seconds since the epoch, cast to int, serve as the notification id and, for normal
            // messages, as the PendingIntent request code. Messages in different seconds each get
            // their own entry and intent extras; two messages in the same second share an id, and
            // the later one replaces the earlier.
            int notificationId = (int) (System.currentTimeMillis() / 1000L);
            // An absent or empty "ad" means a normal message that opens MOMLAppActivity. A
            // non-empty one means an ad that opens the "pl" link.
            if(adId == null || adId.isEmpty()) {

                // CLEAR_TOP with SINGLE_TOP reuses an existing MOMLAppActivity instance and
                // delivers these extras to it as a new intent instead of stacking another copy;
                // PUSH_MESSAGE_FROM_BACKGROUND marks launches that come from this notification
                // path.
                Intent innerIntent =  new Intent(context, MOMLAppActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .setAction(Intent.ACTION_MAIN)
                        .putExtra("message", alert)
                        .putExtra("messageid", messageId)
                        .putExtra("menuType", menuType)
                        .putExtra("runData", menuType)
                        .putExtra("storeId", storeId)
                        .putExtra("ig", imageUrl)
                        .putExtra("ad", adId)
                        .putExtra("h", header)
                        .putExtra("pl", linkUrl)
                        .putExtra("PUSH_MESSAGE_FROM_BACKGROUND", true);

                // FLAG_IMMUTABLE fixes the extras when the intent is created, and the per-second
                // request code keeps intents for different messages from being merged into one.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId, innerIntent, PendingIntent.FLAG_IMMUTABLE);



                // mChannel is non-null only on O and later, the same condition that selects the
                // channel-aware builder here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder = new NotificationCompat.Builder(context, mChannel.getId())
                            .setAutoCancel(true)
                            .setSmallIcon(getNotificationIcon())
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setTicker(alert)
                            .setSound(soundUri)     //This sets the sound to play
                            .setContentText(alert);

                } else {

                    mBuilder = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setSmallIcon(getNotificationIcon())
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setTicker(alert)
                            .setSound(soundUri)     //This sets the sound to play
                            .setContentText(alert);

                    mBuilder.setVibrate(new long[] { 2000 });
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    mBuilder.setChannelId(CHANNEL_ID);
                // Without a picture, the expanded view shows the full alert text; with one, the
                // picture fills the view and the alert becomes the summary line.
                if(img == null) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
                    bigTextStyle.bigText(alert);
                    mBuilder.setStyle(bigTextStyle);

                }else{
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(context.getString(R.string.app_name));
                    bigPictureStyle.bigPicture(img);
                    bigPictureStyle.setSummaryText(alert);
                    mBuilder.setStyle(bigPictureStyle);
                    // Picture notifications are raised so they are more likely to show expanded.
                    mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                }

                mBuilder.setContentIntent(resultPendingIntent);

                mNotificationManager.notify(notificationId, mBuilder.build());
            }else{

                // Ad messages post nothing unless "pl" holds a link; the tap then opens that URL
                // with ACTION_VIEW in whichever app handles it.
                if(linkUrl != null && !linkUrl.isEmpty()){

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));

                    // The ad intent uses the fixed request code 1 and is one-shot, so it can be
                    // sent only once.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Unlike the normal branch, the ad notification always uses the launcher
                        // icon as its small icon and sets vibration on every version.
                        mBuilder = new NotificationCompat.Builder(context, mChannel.getId())
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setTicker(alert)
                                .setSound(soundUri)     //This sets the sound to play
                                .setContentText(alert);
                    } else {
                        mBuilder = new NotificationCompat.Builder(context)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setTicker(alert)
                                .setSound(soundUri)     //This sets the sound to play
                                .setContentText(alert);
                    }
                    if(img == null) {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));

                        // Here the alert appears as the summary line of the expanded text view
                        // rather than as its big text.
                        bigTextStyle.setSummaryText(alert);

                        mBuilder.setStyle(bigTextStyle);
                    }else{
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.setBigContentTitle(context.getString(R.string.app_name));
                        bigPictureStyle.bigPicture(img);
                        bigPictureStyle.setSummaryText(alert);
                        mBuilder.setStyle(bigPictureStyle);
                        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }

                    mBuilder.setVibrate(new long[]{2000});


                    mBuilder.setContentIntent(resultPendingIntent);

                    mNotificationManager.notify(notificationId, mBuilder.build());
                }
            }
        }else{

            // Carries the same fields as the MOMLAppActivity intent, without the background
            // marker, so a registered in-app receiver can show the message itself;
            // LocalBroadcastManager reaches only receivers inside this app's process.
            Intent onPush = new Intent("gcmMessageReceived")
                    .putExtra("message", alert)
                    .putExtra("messageid", messageId)
                    .putExtra("menuType", menuType)
                    .putExtra("runData", menuType)
                    .putExtra("storeId", storeId)
                    .putExtra("ig", imageUrl)
                    .putExtra("ad", adId)
                    .putExtra("h", header)
                    .putExtra("pl", linkUrl);
            LocalBroadcastManager.getInstance(this).sendBroadcast(onPush);
        }
    }

    /**
     * From Lollipop on, the status bar draws small icons from their alpha channel only, so a
     * dedicated status icon is used there and the launcher icon on older versions.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        return useWhiteIcon ? R.drawable.ic_stat_cont : R.drawable.ic_launcher;
    }
}
