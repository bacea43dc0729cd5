// Stand-in for the OfferToro offer wall: showing it reports opened, then closed; asking for
// credits reports the credit a test has set, once.
package com.offertoro.sdk.sdk;

import android.app.Activity;

import com.offertoro.sdk.interfaces.OfferWallListener;

public class OffersInit {

    private static final OffersInit INSTANCE = new OffersInit();

    private OfferWallListener listener;
    private boolean hasCredit;
    private double credit;

    private OffersInit() {
    }

    public static OffersInit getInstance() {
        return INSTANCE;
    }

    /** Only tests call this: the next request for credits reports this amount, once. */
    public static void setCreditForTests(double amount) {
        INSTANCE.credit = amount;
        INSTANCE.hasCredit = true;
    }

    public void create(Activity activity) {
    }

    public void setOfferWallListener(OfferWallListener listener) {
        this.listener = listener;
    }

    public void showOfferWall(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onOTOfferWallOpened();
        listener.onOTOfferWallClosed();
    }

    public void getOTOfferWallCredits() {
        if (listener == null || !hasCredit) {
            return;
        }
        double amount = credit;
        hasCredit = false;
        credit = 0;
        listener.onOTOfferWallCredited(amount, amount);
    }
}
