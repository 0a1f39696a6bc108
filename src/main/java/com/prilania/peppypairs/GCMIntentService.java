/*
 * Handles a push intent on a worker thread. For a RECEIVE action it marks the extras with isPush,
 * turns a string badge into an int and passes the bundle to NotificationHandler.sendNotification.
 * The wake lock taken by GCMBroadcastReceiver is released in finally, whether handling succeeded
 * or threw.
 */
package com.prilania.peppypairs;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GCMIntentService extends IntentService {

    protected static final String DEFAULT_EXTRA = "default";
    protected static final String BODY_EXTRA = "body";
    public static final String TAG = "GCMIntentService";

    public GCMIntentService(){
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (intent.getAction().equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {
                Bundle pushData = intent.getExtras();
                pushData.putString("isPush", "true");
                //Ensure badge is type integer for unity transfer
                try {
                    if (pushData.containsKey("badge")){
                        // A badge such as "abc" throws before remove, so the string stays in the
                        // bundle. sendNotification's getInt then reads a non-int value and falls
                        // back to 0.
                        int badgeCount = Integer.parseInt(pushData.getString("badge", "0"));
                        pushData.remove("badge");
                        pushData.putInt("badge", badgeCount);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }
                NotificationHandler.sendNotification(getApplicationContext(), pushData);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, ex.getMessage());
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        finally {
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
