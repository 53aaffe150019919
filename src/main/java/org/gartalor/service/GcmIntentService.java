/*
 * Turns incoming GCM intents into one status-bar notification, on the IntentService worker thread.
 * onHandleIntent sorts them by message type. Send errors and deleted-message notices become plain
 * error notifications. Ordinary messages are split on semicolons, their image is fetched by
 * getBitmapFromURL, and the parts go to sendNotification. sendNotification builds a custom
 * RemoteViews layout whose title is a bitmap painted by drawText, and picks the tap target from
 * the optional link fields. Every exit must release the wake lock taken by GcmBroadcastReceiver.
 */
package org.gartalor.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextPaint;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sett.R;

import org.gartalor.ui.activities.MainActivity;

public class GcmIntentService extends IntentService {
    /**
     * Every notification is posted under this same id, so a new message replaces the one already
     * showing instead of stacking beside it.
     */
    public static int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }
    static final String TAG = "GCMDemo";

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; any other message types
             * are ignored.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // Error notices carry no image and no link, so tapping them opens MainActivity
                // with no extras.
                sendNotification("Error", "Send error: " + extras.toString(),
                        null, null,null);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                sendNotification("Error",
                        "Deleted messages on server: " + extras.toString(),
                        null, null,null);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Message format: imageUrl;title;subtitle[;webLink[;channelUrl]]
                String msg = extras.getString("message");
                String[] msgArr = msg == null ? null : msg.split(";");
                // A missing "message" extra is treated like a malformed one. Fewer than three
                // fields means there is no image URL, title and subtitle, so "img;Title" is
                // dropped without a notification.
                if (msgArr == null || msgArr.length < 3){
                    // This early return skips the release at the end of the method, so the wake
                    // lock has to be released here too.
                    GcmBroadcastReceiver.completeWakefulIntent(intent);
                    return;
                }
                // The constructor empties SettWords' shared text map, and getLanguageFromSettings
                // then refills it from the saved language's asset before anything is drawn.
                SettWords words  = new SettWords(getApplicationContext());
                words.getLanguageFromSettings();

                // The download runs synchronously on this worker thread. A failed fetch gives
                // null, and the notification is then shown without a thumbnail.
                Bitmap b = getBitmapFromURL(msgArr[0]);
                String WebLink = null;
                String ChannelUrl = null;

                if(msgArr.length >3) {
                    WebLink = msgArr[3];
                }

                // A fifth field overrides the fourth. sendNotification checks weblink first, so
                // the link is cleared to let the channel URL reach MainActivity. For
                // "img;T;S;link;chan", WebLink ends null and ChannelUrl is "chan".
                if(msgArr.length >4) {
                    ChannelUrl = msgArr[4];
                    Log.e(TAG, ChannelUrl);
                    WebLink= null;
                }

                sendNotification(msgArr[1], msgArr[2],b,WebLink,ChannelUrl);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    private void sendNotification(String title, String msg, Bitmap bitmap,String weblink, String ChannelUrl) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent ;

        if(weblink != null){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(weblink));
        }else if(ChannelUrl != null) {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("source",ChannelUrl );
            Log.e("Here","Reciver");
        }else {
            intent = new Intent(this, MainActivity.class);
        }
      
        // Every notification uses request code 0. FLAG_CANCEL_CURRENT cancels the earlier
        // PendingIntent, so the new one carries this intent's data and "source" extra rather than
        // stale ones.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent,PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.notificationen);

            // The title is rendered as an image by drawText, using the custom typeface; the
            // subtitle is set as plain text.
            contentView.setImageViewBitmap(R.id.noti_title, drawText(this.getApplicationContext(),title));

        if (bitmap != null)contentView.setImageViewBitmap(R.id.noti_thumbnail, bitmap);
        contentView.setTextViewText(R.id.noti_subtitle,msg);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setAutoCancel(true).setSmallIcon(R.drawable.icon).setContentTitle(
                "Notifications Example").setContentText("This is a test notification").setContent(
                contentView).setContentIntent(contentIntent).setDefaults(Notification.DEFAULT_ALL);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());


    }


    /**
     * Opens a connection, decodes the whole response body as an image and scales it to exactly 160
     * by 100 pixels, ignoring its aspect ratio. Any exception along the way is printed and turned
     * into a null result, which sendNotification treats as no thumbnail.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
             bitmap= BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            bitmap= Bitmap.createScaledBitmap(bitmap, 160, 100, true);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Converts the text through SettRenderingEngine, then paints it in white with SettUI's
     * typeface onto a transparent 300 by 30 pixel bitmap. Text size follows screen density: at
     * density 1.5 it is 24 pixels. The baseline at y 25 leaves 5 pixels below it, and anything
     * wider than 300 pixels falls outside the bitmap and is not drawn.
     */
    public  Bitmap drawText(Context mContext,String text) {
        SettRenderingEngine sett =  new SettRenderingEngine(mContext);
        text = sett.getSettString(text);

        // prepare canvas
        float scale = getResources().getDisplayMetrics().density;

        Bitmap bitmap = Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Typeface tf = SettUI.getCustomFont(mContext);
        canvas.drawColor(Color.TRANSPARENT);
        TextPaint paint = new TextPaint();
        paint.setTypeface(tf);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);
        paint.setTextSize(16 * scale);

        paint.setAntiAlias(true);

        // draw text to the Canvas
        canvas.drawText(text, 0, 25, paint);


        return bitmap;
    }
}
