/*
 * Drives the main screen and its mining service together. launch puts PrefManager in the consented
 * state with a short cycle and builds the screen online. startMining presses the button, takes the
 * service intent the screen started, and runs that service through create and one start command,
 * because Robolectric records started services but does not run them. Tests then move the main
 * looper's clock and read the stored balance, the balance text, the circle animation and the
 * notification with id 1.
 */
package com.valtelor.counter551;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * These fields are set by launch, which each test calls first.
     */
    private PrefManager prefManager;
    private ActivityMain main;
    private Button miningButton;
    private ServiceController<MiningService> service;

    private void launch() throws Exception {
        prefManager = TestSupport.consented();
        // With system animations off, Lottie jumps to an animation's end instead of running each
        // frame of the 500 s mining circle.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // A 10 s cycle at 200 H/s keeps the looper's work short.
        prefManager.setTotalMiningTime(2000000);
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        miningButton = main.findViewById(R.id.mining_button);
        // Sent after setup, once the screen has registered its receivers (see setOnline).
        TestSupport.setOnline(true);
    }

    private void startMining() {
        miningButton.performClick();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(MiningService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MiningService.class, started).create().startCommand(0, 1);
        // Repeated after the service is created, so any receiver it registered also sees the
        // network as up.
        TestSupport.setOnline(true);
    }

    private static void idleSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String balanceText() {
        return ((TextView) main.findViewById(R.id.mine_balance)).getText().toString();
    }

    private LottieAnimationView circle() {
        return main.findViewById(R.id.mining_circle_anim);
    }

    private String notificationText() {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void welcomeAnimationGivesWayToMiningCircle() throws Exception {
        launch();
        assertEquals(View.GONE, main.findViewById(R.id.circle_anim_welcome).getVisibility());
        assertEquals(View.VISIBLE, circle().getVisibility());
    }

    @Test
    public void miningCreditsEachCycleUntilStopped() throws Exception {
        launch();
        startMining();
        assertTrue(prefManager.IsMiningRunning());
        assertEquals("Stop", miningButton.getText().toString());
        assertEquals("Mining... 200H/s", notificationText());
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist with importance above NONE, or its notification would not show.
        assertTrue(nm.getNotificationChannel("miningAppMainChanel").getImportance()
                > NotificationManager.IMPORTANCE_NONE);

        // With a 10 s cycle there is no credit at 9 s, and the first credit lands by 11 s.
        idleSeconds(9);
        assertEquals(0, prefManager.getTotalBalance());
        idleSeconds(2);
        long first = prefManager.getTotalBalance();
        assertTrue(first >= 1000 && first <= 1030);
        // Shown with seven decimals: 1000 becomes 0.0001000, and %04d keeps the leading zeros.
        assertEquals(String.format("0.000%04d", first), balanceText());
        idleSeconds(10);
        assertTrue(prefManager.getTotalBalance() >= first + 1000);

        miningButton.performClick();
        assertFalse(prefManager.IsMiningRunning());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("Start", miningButton.getText().toString());
        // Stopping rewinds the circle to its start.
        assertEquals(0f, circle().getProgress(), 0);
    }

    @Test
    public void notificationStopActionStopsMining() throws Exception {
        launch();
        startMining();
        Notification notification = shadowOf((NotificationManager) main.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(1);
        // The stop action's PendingIntent is read back as its intent and delivered as a second
        // start command, as the system would do.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // destroy ends the service's life cycle before the flag and the button are checked.
        service.destroy();
        assertFalse(prefManager.IsMiningRunning());
        assertEquals("Start", miningButton.getText().toString());
    }

    @Test
    public void languageChangeReachesNotification() throws Exception {
        launch();
        startMining();
        prefManager.setLanguage("ru");
        // Drained so the language change has been handled before the text is read.
        TestSupport.idle();
        assertEquals("Майнинг... 200H/s", notificationText());
    }

    @Test
    public void offlinePausesMiningAndOnlineResumesFromStoredProgress() throws Exception {
        launch();
        startMining();
        idleSeconds(2);

        TestSupport.setOnline(false);
        assertEquals(main.getString(R.string.lost_i_connection), balanceText());
        assertTrue(miningButton.isClickable());
        assertEquals(main.getString(R.string.lost_i_connection), notificationText());
        // 2 s into a 10 s cycle gives progress 0.2, stored when the network drops.
        assertEquals(0.2f, prefManager.getMiningProgress(), 0.01f);
        idleSeconds(20);
        // Offline time does not count: 20 s later nothing has been credited.
        assertEquals(0, prefManager.getTotalBalance());

        TestSupport.setOnline(true);
        assertEquals("0.0000000", balanceText());
        // Resuming from 0.2 leaves 8 s of the cycle, so there is no credit at 7 s and a credit by
        // 9 s.
        idleSeconds(7);
        assertEquals(0, prefManager.getTotalBalance());
        idleSeconds(2);
        assertTrue(prefManager.getTotalBalance() >= 1000);
    }

    @Test
    public void speedChangeReschedulesRestOfCycle() throws Exception {
        launch();
        startMining();
        idleSeconds(5);

        prefManager.increaseMiningSpeed(200, 0);
        // 200 plus 200 H/s is twice the base rate, so the circle runs at speed 2.0.
        assertEquals(2.0f, circle().getSpeed(), 0);
        idleSeconds(2);
        // Half the cycle is left, 5 s at the old speed, which takes 2.5 s at double speed: no
        // credit at 2 s, credited by 4 s.
        assertEquals(0, prefManager.getTotalBalance());
        idleSeconds(2);
        assertTrue(prefManager.getTotalBalance() >= 1000);
    }

    @Test
    public void walletShowsBalanceToast() throws Exception {
        launch();
        prefManager.setTotalBalance(10000);
        main.findViewById(R.id.wallet_button).performClick();
        // 10000 shown with seven decimals is 0.0010000.
        assertEquals("Reached 0.0010000%", TestSupport.lastToastText());
    }

    @Test
    public void screensOpenAfterLoadedAdClosesOrAtOnce() throws Exception {
        launch();
        main.findViewById(R.id.powers_button).performClick();
        // The powers screen waits for the loaded ad to close, so nothing is started until the
        // looper runs.
        assertNull(shadowOf(main).peekNextStartedActivity());
        TestSupport.idle();
        assertEquals(ActivityPowers.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.boosters_button).performClick();
        // The boosters screen opens at once, with no ad in between.
        assertEquals(ActivityBoosters.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
