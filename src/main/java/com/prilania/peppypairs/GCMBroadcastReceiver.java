/*
 * Routes incoming push intents to a handler. From Android O the intent goes to GCMJobIntentService
 * as job work. On older versions GCMIntentService is started while a wake lock is held. The
 * broadcast result is set to RESULT_OK in both cases.
 */
package com.prilania.peppypairs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        // Background service starts are restricted from O, hence the job path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            GCMJobIntentService.enqueueWork(context, intent.setComponent(new ComponentName(context.getPackageName(), GCMJobIntentService.class.getName())));
            setResultCode(Activity.RESULT_OK);
        } else {
            startWakefulService(context, intent.setComponent(new ComponentName(context.getPackageName(), GCMIntentService.class.getName())));
            setResultCode(Activity.RESULT_OK);
        }
    }
}
