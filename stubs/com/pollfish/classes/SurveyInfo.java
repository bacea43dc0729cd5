// Stand-in for the Pollfish survey SDK's survey details: the reward value the survey grants.
package com.pollfish.classes;

public interface SurveyInfo {

    int getRewardValue();
}
