/*
 * Checks each booster on the boosters screen against the hashrate total that PrefManager stores.
 * Every test starts from the consented state at 200 H/s, presses a booster, runs the main looper,
 * then reads the stored total, the button state, the countdown text or the last toast. Static test
 * hooks on the ad, survey and offer libraries set the reward each press reports.
 */
package com.valtelor.counter551;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.offertoro.sdk.sdk.OffersInit;
import com.pollfish.main.PollFish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BoostersTest {

    private PrefManager prefManager;

    @Before
    public void setUp() throws Exception {
        prefManager = TestSupport.consented();
        // Robolectric's clock starts near 0, inside every cooldown counted from "never taken" (0).
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
    }

    private static String text(ActivityBoosters boosters, int id) {
        return ((TextView) boosters.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyBoostAddsFifteenAfterAnimationAndStartsCountdown() {
        ActivityBoosters boosters = Robolectric.buildActivity(ActivityBoosters.class).setup().get();
        View daily = boosters.findViewById(R.id.daily_boost);
        assertTrue(daily.isEnabled());

        // The credit comes only after the boost animation, so the looper is idled for 3 s of clock
        // rather than just drained.
        daily.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // 200 from the consented state plus the daily 15 gives 215.
        assertEquals(215, prefManager.getTotalHS());
        assertFalse(daily.isEnabled());
        // The countdown has just started from 24 hours: 3 s after the press it reads about
        // 23:59:57, and the pattern accepts any last second from 50 to 59.
        assertTrue(text(boosters, R.id.daily_boost_reward).matches("23:59:5\\d"));
        assertEquals(" + +15 H/s", TestSupport.lastToastText());
    }

    @Test
    public void videoBoostAddsAdRewardThenCoolsDown() {
        // The reward amount is a static hook, so finally puts it back to 0 for later tests.
        RewardedAd.setRewardAmountForTests(5);
        try {
            ActivityController<ActivityBoosters> controller =
                    Robolectric.buildActivity(ActivityBoosters.class).setup();
            View video8 = controller.get().findViewById(R.id.video_boost_8);
            assertTrue(video8.isEnabled());

            video8.performClick();
            TestSupport.idle();
            // 200 plus the hooked reward of 5.
            assertEquals(205, prefManager.getTotalHS());

            // The cooldown is checked only after a pause and resume of the screen.
            controller.pause().resume();
            TestSupport.idle();
            assertFalse(video8.isEnabled());
            // One-hour cooldown, read either exactly at its start or a second or more into it.
            assertTrue(text(controller.get(), R.id.video_boost_8_reward).matches("01:00:00|00:59:\\d\\d"));
        } finally {
            RewardedAd.setRewardAmountForTests(0);
        }
    }

    @Test
    public void videoTappedWithNoAdLoadedShowsNotReadyToast() {
        // setup() idles the main looper, so both ads have reported their loads by now.
        ActivityBoosters boosters = Robolectric.buildActivity(ActivityBoosters.class).setup().get();
        View video15 = boosters.findViewById(R.id.video_boost_15);

        // The first tap shows the loaded ad; nothing loads another before the next resume.
        video15.performClick();
        // This tap finds no ad loaded, which is the case the toast reports.
        video15.performClick();
        TestSupport.idle();

        assertEquals(boosters.getString(R.string.ad_video_not_ready), TestSupport.lastToastText());
    }

    @Test
    public void quizEnabledOnReceivedSurveyAndCompletionAddsReward() {
        ActivityController<ActivityBoosters> controller =
                Robolectric.buildActivity(ActivityBoosters.class).setup();
        View quiz = controller.get().findViewById(R.id.quiz_boost);
        assertFalse(quiz.isEnabled());

        // The survey hook is set before a pause and resume, so the screen meets it while resuming.
        PollFish.offerSurveyForTests(7);
        controller.pause().resume();
        TestSupport.idle();
        assertTrue(quiz.isEnabled());

        quiz.performClick();
        TestSupport.idle();
        // 200 plus the survey's 7.
        assertEquals(207, prefManager.getTotalHS());
    }

    @Test
    public void taskCreditIsRoundedAndCreditBelowOneIgnored() {
        View task = Robolectric.buildActivity(ActivityBoosters.class).setup().get()
                .findViewById(R.id.task_boost);

        // 2.5 is rounded to 3, giving 203. The next credit of 0.5 is below one and leaves the
        // total at 203.
        OffersInit.setCreditForTests(2.5);
        task.performClick();
        TestSupport.idle();
        assertEquals(203, prefManager.getTotalHS());

        OffersInit.setCreditForTests(0.5);
        task.performClick();
        TestSupport.idle();
        assertEquals(203, prefManager.getTotalHS());
    }
}
