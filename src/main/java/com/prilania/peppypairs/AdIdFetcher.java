/*
 * Fetches the device's advertising ID on a background thread and passes it, on the main thread, to
 * PassGoogleAdId on the Unity object named Tracking. An empty string is sent when the lookup fails
 * or the user has limited ad tracking.
 */
package com.prilania.peppypairs;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class AdIdFetcher {

    public static void fetchAdIdAsync() {
        AsyncTask<Void, Void, String> fetchAdIdAsyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String advertId = "";
                try{
                    // idInfo is still null if getAdvertisingIdInfo threw, which leaves the empty
                    // default in place.
                    advertId = (idInfo != null && !idInfo.isLimitAdTrackingEnabled() ? idInfo.getId() : advertId);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String advertId) {
                UnityPlayer.UnitySendMessage("Tracking", "PassGoogleAdId", advertId);
            }
        };

        fetchAdIdAsyncTask.execute();
    }
}
