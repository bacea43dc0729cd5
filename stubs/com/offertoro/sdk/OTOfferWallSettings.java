// Stand-in for the OfferToro offer wall's settings: keeps the app id, secret key and user id.
package com.offertoro.sdk;

public class OTOfferWallSettings {

    private static final OTOfferWallSettings INSTANCE = new OTOfferWallSettings();

    private String appId;
    private String secretKey;
    private String userId;

    private OTOfferWallSettings() {
    }

    public static OTOfferWallSettings getInstance() {
        return INSTANCE;
    }

    public void configInit(String appId, String secretKey, String userId) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getUserId() {
        return userId;
    }
}
