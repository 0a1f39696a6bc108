/*
 * Does the same push handling as GCMIntentService, but as JobIntentService work that
 * GCMBroadcastReceiver enqueues on Android O and later. Work runs on a background thread. A
 * RECEIVE intent has its extras marked with isPush, a string badge turned into an int, and the
 * bundle passed to NotificationHandler.sendNotification.
 */
package com.prilania.peppypairs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

public class GCMJobIntentService extends JobIntentService {

    protected static final String DEFAULT_EXTRA = "default";
    protected static final String BODY_EXTRA = "body";
    public static final String TAG = "GCMIntentService";

    /**
     * JobIntentService requires all work enqueued for one service class to use the same job ID, so
     * every enqueue here passes this constant.
     */
    protected static final int JOB_ID = 1000;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GCMJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent){
        try {
            if (intent.getAction().equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE")) {
                Bundle pushData = intent.getExtras();
                pushData.putString("isPush", "true");
                //Ensure badge is type integer for unity transfer
                try {
                    if (pushData.containsKey("badge")){
                        // A badge that does not parse is only logged and stays a string, and the
                        // notification is still sent.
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
