/*
 * Keeps the miner's persistent state (balance, hash rate, total mining time, cycle progress, boost
 * timestamps, consent, gift flag, language) in one SharedPreferences file and pushes integer
 * update codes to registered observers. The single static instance must be set up through init
 * before any accessor runs, because every accessor reads the static preference handle. A mining
 * cycle is tracked in memory as a start and finish timestamp whose gap is total mining time
 * divided by hash rate. calculateAndSetMiningProgress turns elapsed time into a stored fraction,
 * and recountTimePoints rebuilds the timestamps from that fraction.
 */
package com.valtelor.counter551;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class PrefManager extends Observable{

    private static final String PREF_NAME = "Miner";

    private static final String TAG = "PrefManager";

    /**
     * Update codes handed to notifyObservers and passed on as the argument of Observer.update;
     * UPDATE_LANG has no switch branch there, so it is logged as Default_Name.
     */
    public static final int BUY_BOOST_UPDATE = 0;
    public static final int INCREASE_BALANCE_UPDATE = 1;
    public static final int MINING_STOPPED = 2;
    public static final int UPDATE_LANG = 3;
    private int PRIVATE_MODE = 0;

    private static final String TOTAL_MINING_TIME = "TotalMiningTime";
    private static final String TOTAL_HS = "TotalHS";
    private static final String TOTAL_BALANCE = "TotalBalance";
    private static final String PROMO = "PromoCode";
    private static final String DAILY_BOOST_TAKING_TIME = "dailyBoostTakingTime";
    private static final String VIDEO_BOOST_8_TAKING_TIME = "videoBoost8TakingTime";
    private static final String ACTUAL_LANGUAGE = "appLanguage";
    private static final String ANIMATION_SPEED = "AnimationSpeed";
    private static final String IS_CONSENT_GIVEN ="IsConsentGiven";
    private static final String IS_GIFT_RECEIVE ="isGiftReceive";
    private static final String MINING_SPEED_IN_MILLS ="MiningSpeed";
    /**
     * Mining progress stored in the shared preferences
     */
    private static final String MINING_ACTUAL_PROGRESS = "MiningProgress";
    /**
     * Created eagerly; its preference handle is static and assigned only by init.
     */
    public static final PrefManager instance = new PrefManager();
    /**
     * Held only in memory, so after a process restart it reads false and
     * calculateAndSetMiningProgress stores 0.
     */
    private static boolean isMiningRunning;
    private static SharedPreferences mSharedPref;
    private SharedPreferences.Editor editor;
    private Context context;

    private long startMiningTime;
    private long finishMiningTime;

    /**
     * The int overload of notifyObservers declared below walks this list, so calls that pass an
     * int code bypass Observable's own registry and setChanged flag.
     */
    private ArrayList<Observer> observers = new ArrayList<>();

    private PrefManager(){}

    /**
     * Only the first call, while the handle is null, opens the preferences named after the package
     * and resets the stored progress to 0; later calls return the same instance and leave progress
     * untouched.
     */
    public static PrefManager init(Context context) {
        if (mSharedPref == null) {
            mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            instance.setMiningProgress(0);
        }
        return instance;
    }

    public boolean IsMiningRunning() {
        return isMiningRunning;
    }

    public void miningStart() {
        isMiningRunning = true;
        /*
         remember the mill-second state when start mining.
         relatively this state , calculate the progress of mining by comparing start time, actual time and overall time
        */
        this.startMiningTime = System.currentTimeMillis();
        // Cycle length in milliseconds is total mining time divided by hash rate with long
        // division, e.g. 1,000,000 / 300 = 3333; a stored hash rate of 0 throws
        // ArithmeticException here.
        this.finishMiningTime = startMiningTime + getTotalMiningTime()/getTotalHS();
        Log.e(TAG, "*** .miningStart() *** " +
                "\nstartMiningTime = " + startMiningTime +
                "\nfinishMiningTime = " + finishMiningTime + "\n");
    }

    /**
     * Starts a fresh full cycle from now with the current stored totals, without touching the
     * running flag.
     */
    public void reWriteTimePoints(){
        this.startMiningTime = System.currentTimeMillis();
        this.finishMiningTime = startMiningTime + getTotalMiningTime()/getTotalHS();
    }

    public long getFinishMiningTime() {
        return finishMiningTime;
    }

    public long getStartMiningTime() {
        return startMiningTime;
    }

    /**
     * The timestamps are left as they were; only the flag changes before observers hear
     * MINING_STOPPED.
     */
    public void miningStop() {
        isMiningRunning = false;
        notifyObservers(MINING_STOPPED);
    }

    public void subscribeObserver(Observer object){
        observers.add(object);
    }

    /**
     * Removes only the first equal observer; the break matters because continuing a for-each loop
     * after removing from the list would throw ConcurrentModificationException.
     */
    public void unSubscribeObserver(Observer object){
        for(Observer obj: observers) {
            if(obj.equals(object)){
                observers.remove(obj);
                break;
            }
        }
    }

    /**
     * The switch only chooses a label for the log; observers are called synchronously in
     * subscription order, with null entries skipped.
     */
    public void notifyObservers(int update){
        String updateName;
        switch (update){
            case BUY_BOOST_UPDATE:
                updateName = "BUY_BOOST_UPDATE";
                break;
            case INCREASE_BALANCE_UPDATE:
                updateName = "INCREASE_BALANCE_UPDATE";
                break;
            case MINING_STOPPED:
                updateName = "MINING_STOPPED";
                break;
            default:
                updateName= "Default_Name";
        }
        Log.e(TAG, "notifyObservers updateCode = "+update + "=> "+updateName);
        for(Observer obj: observers) {
            if(obj!=null){
                obj.update(this,update);
            }
        }
    }

    public boolean IsConsentGiven(){
        return mSharedPref.getBoolean(IS_CONSENT_GIVEN,false);
    }

    public boolean isGiftReceived(){
        return mSharedPref.getBoolean(IS_GIFT_RECEIVE,false);
    }
    public void setGiftReceivedState (boolean set) {
        editor = mSharedPref.edit();
        editor.putBoolean(IS_GIFT_RECEIVE, set);
        editor.apply();
    }


    public void setConsent(boolean isGiven){
        editor = mSharedPref.edit();
        editor.putBoolean(IS_CONSENT_GIVEN, isGiven);
        editor.apply();
    }

    public void calculateAndSetMiningProgress(){
        if(IsMiningRunning()) {
            // The cycle's own length, so that a speed change already stored does not count yet.
            long totalTimeInMills = finishMiningTime - startMiningTime;
            long timeElapsed = System.currentTimeMillis() - startMiningTime;
            // The elapsed fraction. It is not capped and can be stored above 1 once the finish
            // time has passed.
            float progress = (float) timeElapsed/totalTimeInMills;
            if(progress >=1) {
                Log.e(TAG, "*** calculateAndSetMiningProgress() *** " +
                        "\nprogress = ((float) timeElapsed / totalTime) = "+ progress +
                        "\ntimeElapsed = "+ timeElapsed +
                        "\ntotalTime = "+ totalTimeInMills +
                        "\n");
            }
            setMiningProgress(progress);
        } else {
            // Stopped mining always stores progress 0.
            setMiningProgress(0);
        }
    }

    /**
     * Keeps the stored fraction but rebuilds the cycle from the current totals, e.g. length 3000
     * ms and progress 0.25 give timePast 750, finish now + 2250 and start now - 750, so a
     * hash-rate change alters the remaining time.
     */
    public void recountTimePoints(){
        long totalTimeInMills = getTotalMiningTime()/getTotalHS();
        long timePast= Math.round(totalTimeInMills*getMiningProgress());
        this.finishMiningTime = System.currentTimeMillis() + (totalTimeInMills-timePast);
        this.startMiningTime = finishMiningTime - totalTimeInMills;
        Log.e(TAG, "*** recountTimePoints() *** "
                +"\ntotalTime =  .getTotalMiningTime()/getTotalHS() =" + totalTimeInMills
                +"\nlong timePast = Math.round(totalTime * getMiningProgress() =" + timePast
                +"\nfinishMiningTime = System.currentTimeMillis() + (totalTime - timePast) = " + finishMiningTime
                +"\nstartMiningTime = finishMiningTime - totalTime = " + startMiningTime
                +"\nstartMiningTime = " + startMiningTime + "finishMiningTime = " + finishMiningTime);
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value changes at once, so
     * getMiningProgress sees it immediately.
     */
    public void setMiningProgress(float progress){
        editor = mSharedPref.edit();
        editor.putFloat(MINING_ACTUAL_PROGRESS, progress);
        editor.apply();
    }

    public float getMiningProgress(){
        return mSharedPref.getFloat(MINING_ACTUAL_PROGRESS, 0);
    }

    /**
     * The cost is deducted only when positive, so a zero cost gives a free boost; both writes
     * happen before BUY_BOOST_UPDATE so observers read the new values.
     */
    public void increaseMiningSpeed(int additionalHS, long cost){
        if(cost>0) {
            long balance = getTotalBalance();
            setTotalBalance(balance - cost);
        }
        int actualHS = getTotalHS();
        int sum =  actualHS + additionalHS;
        setTotalHS(sum);
        // Animation speed scales with hash rate, e.g. 300 / 200 = 1.5.
        setAnimationSpeed((float) sum/200);
        notifyObservers(BUY_BOOST_UPDATE);
    }

    public void setAnimationSpeed(float speed){
        editor = mSharedPref.edit();
        editor.putFloat(ANIMATION_SPEED, speed);
        // commit writes synchronously, unlike the apply used by the other setters.
        editor.commit();
    }

    public float getAnimationSpeed(){
        return mSharedPref.getFloat(ANIMATION_SPEED, 0);
    }

    public void setTotalMiningTime(long miningTime){
        editor = mSharedPref.edit();
        editor.putLong(TOTAL_MINING_TIME, miningTime);
        editor.apply();
    }

    public long getTotalMiningTime(){
        return mSharedPref.getLong(TOTAL_MINING_TIME, 0);
    }

    public long getTotalBalance(){
        return mSharedPref.getLong(TOTAL_BALANCE, 0);
    }

    public void setTotalBalance(long balance){
        editor = mSharedPref.edit();
        editor.putLong(TOTAL_BALANCE, balance);
        editor.apply();
    }

    /**
     * Math.random() is in [0, 1), so times 31 and truncated gives 0 to 30, making each increase
     * between 1000 and 1030 inclusive.
     */
    public void increaseTotalBalance(){
        long oldVal = getTotalBalance();
        int value = (int) (Math.random() * 31.0) + 1000;
        setTotalBalance(oldVal+ value);
        notifyObservers(INCREASE_BALANCE_UPDATE);
    }


    public void setTotalHS(int totalHS){
        editor = mSharedPref.edit();
        editor.putInt(TOTAL_HS, totalHS);
        editor.apply();
    }

    /**
     * Defaults to 0 until setTotalHS runs, and miningStart, reWriteTimePoints and
     * recountTimePoints all divide by this value.
     */
    public int getTotalHS(){
        return mSharedPref.getInt(TOTAL_HS, 0);
    }

    public void setPromoCode(String promoCode){
        editor = mSharedPref.edit();
        editor.putString(PROMO, promoCode);
        editor.apply();
    }

    public String getPromoCode(){
        return mSharedPref.getString(PROMO, "");
    }

    public void setDailyBoostTakingTime(long takingTime){
        editor = mSharedPref.edit();
        editor.putLong(DAILY_BOOST_TAKING_TIME, takingTime);
        editor.apply();
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public long getDailyBoostTakingTime(){
        return mSharedPref.getLong(DAILY_BOOST_TAKING_TIME, 0);
    }
    public void setVideoBoost8TakingTime(long takingTime){
        editor = mSharedPref.edit();
        editor.putLong(VIDEO_BOOST_8_TAKING_TIME, takingTime);
        editor.apply();
    }

    public long getVideoBoost8TakingTime(){
        return mSharedPref.getLong(VIDEO_BOOST_8_TAKING_TIME, 0);
    }
    public void setVideoBoost15TakingTime(long takingTime){
        editor = mSharedPref.edit();
        editor.putLong(VIDEO_BOOST_15_TAKING_TIME, takingTime);
        editor.apply();
    }

    public long getVideoBoost15TakingTime(){
        return mSharedPref.getLong(VIDEO_BOOST_15_TAKING_TIME, 0);
    }
    /**
     * A compile-time constant, so using it in the methods above before this declaration is fine.
     */
    private static final String VIDEO_BOOST_15_TAKING_TIME = "videoBoost15TakingTime";

    public void setLanguage(String lang){
        editor = mSharedPref.edit();
        editor.putString(ACTUAL_LANGUAGE, lang);
        editor.apply();
        notifyObservers(UPDATE_LANG);
    }

    /**
     * Falls back to "en" when no language has been stored.
     */
    public String getLanguage(){
        return mSharedPref.getString(ACTUAL_LANGUAGE, "en");
    }

}
