package com.valtelor.counter551;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.offertoro.sdk.OTOfferWallSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startConfiguresOfferWallWithAdvertisingId() throws Exception {
        // The main looper has not run yet: forget what an earlier test's start left behind.
        OTOfferWallSettings settings = OTOfferWallSettings.getInstance();
        settings.configInit(null, null, null);

        // AsyncTask.execute runs tasks one after another, so this one ends after the app's task.
        CountDownLatch background = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(background::countDown);
        assertTrue(background.await(5, TimeUnit.SECONDS));
        TestSupport.idle();

        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CashFury);
        assertEquals(app.getString(R.string.OfferToroAppId), settings.getAppId());
        assertEquals(app.getString(R.string.OfferToroSecretKey), settings.getSecretKey());
        assertFalse(settings.getUserId().isEmpty());
    }
}
