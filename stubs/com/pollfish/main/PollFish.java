// Stand-in for the Pollfish survey SDK: no survey until a test offers one. initWith reports an
// offered survey on the next turn of the main looper; show() completes it and uses it up.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.classes.SurveyInfo;
import com.pollfish.interfaces.PollfishCompletedSurveyListener;
import com.pollfish.interfaces.PollfishReceivedSurveyListener;

public class PollFish {

    private static ParamsBuilder params;
    private static SurveyInfo survey;

    private PollFish() {
    }

    /** Only tests call this: puts one survey with this reward value on offer. */
    public static void offerSurveyForTests(final int rewardValue) {
        survey = new SurveyInfo() {
            @Override
            public int getRewardValue() {
                return rewardValue;
            }
        };
    }

    public static void initWith(Activity activity, ParamsBuilder paramsBuilder) {
        params = paramsBuilder;
        if (survey == null || paramsBuilder == null) {
            return;
        }
        final PollfishReceivedSurveyListener listener = paramsBuilder.receivedListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The survey may have been used up before this turn.
                if (survey != null && listener != null) {
                    listener.onPollfishSurveyReceived(survey);
                }
            }
        });
    }

    public static void show() {
        if (survey == null || params == null) {
            return;
        }
        SurveyInfo shown = survey;
        survey = null;
        if (params.completedListener != null) {
            params.completedListener.onPollfishSurveyCompleted(shown);
        }
    }

    public static class ParamsBuilder {

        private PollfishReceivedSurveyListener receivedListener;
        private PollfishCompletedSurveyListener completedListener;

        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder offerWallMode(boolean offerWallMode) {
            return this;
        }

        public ParamsBuilder customMode(boolean customMode) {
            return this;
        }

        public ParamsBuilder rewardMode(boolean rewardMode) {
            return this;
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            return this;
        }

        public ParamsBuilder pollfishReceivedSurveyListener(PollfishReceivedSurveyListener listener) {
            this.receivedListener = listener;
            return this;
        }

        public ParamsBuilder pollfishCompletedSurveyListener(PollfishCompletedSurveyListener listener) {
            this.completedListener = listener;
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }
}
