// Stand-in for the OfferToro offer wall's listener: the five methods the app implements.
package com.offertoro.sdk.interfaces;

public interface OfferWallListener {

    void onOTOfferWallInitSuccess();

    void onOTOfferWallInitFail(String error);

    void onOTOfferWallOpened();

    void onOTOfferWallCredited(double credits, double totalCredits);

    void onOTOfferWallClosed();
}
