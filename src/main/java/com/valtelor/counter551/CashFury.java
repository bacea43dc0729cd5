/*
 * Initialises the app process. Application onCreate starts a one-off AsyncTask that reads the
 * advertising ID off the main thread, then configures the OfferToro offer wall SDK on the main
 * thread with the app id and key from string resources plus that ID.
 */
package com.valtelor.counter551;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.offertoro.sdk.OTOfferWallSettings;

public class CashFury extends Application {

    private static final String TAG = "CashFury";

    @Override
    public void onCreate() {
        super.onCreate();

        new android.os.AsyncTask<Void, Void, String>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                String advertId = null;
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With a null adInfo, getId throws, and this catch turns that into a null advertId
                // instead of crashing.
                try {
                    advertId = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return advertId;
            }

            // Runs on the main thread after the lookup. configInit is called even when advertId is
            // null, so the SDK is always configured once per process start.
            @Override
            protected void onPostExecute(String advertId) {

                            //init offer toro SDK
                OTOfferWallSettings.getInstance().configInit(getString(R.string.OfferToroAppId), getString(R.string.OfferToroSecretKey), advertId);
                Log.e(TAG, "advertId = " + advertId);

            }

        }.execute();

    }

}
