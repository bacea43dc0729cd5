// Stand-in for Google Mobile Ads' ad listener: the app overrides onAdClosed and calls super.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
