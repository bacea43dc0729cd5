/*
 * Lists eight speed boosters and lets the user buy the ones the stored balance covers. onCreate
 * subscribes to PrefManager and collects the eight layouts into boosters in price order, in step
 * with boosters_cost. setBoostersState maps the balance to the highest affordable index and
 * enables or disables each item; it runs on resume, after every purchase and on balance or boost
 * updates. A click passes the booster's amount and price to increaseMiningSpeed, and the
 * subscription ends in onDestroy.
 */
package com.valtelor.counter551;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ActivityPowers extends AppCompatActivity implements View.OnClickListener, Observer {

    private static final String TAG = "ActivityPowers";
    /**
     * There are eight items, indexes 0 to 7, which is why the loop uses <=.
     */
    private static final int HS_ITEMS_LAST_INDEX = 7;

    private PrefManager prefManager;
    private TextView balanceValue;
    private ConstraintLayout hs1;
    private ConstraintLayout hs10;
    private ConstraintLayout hs50;
    private ConstraintLayout hs100;
    private ConstraintLayout hs500;
    private ConstraintLayout hs1000;
    private ConstraintLayout hs2000;
    private ConstraintLayout hs5000;

    /**
     * Index i here matches boosters_cost[i] and the index thresholds in setBoostersState, so the
     * add order below must stay in step with both.
     */
    private ArrayList<ConstraintLayout> boosters = new ArrayList<>();
    /**
     * Used only to build cost label IDs such as hs_50_cost; the prices themselves are the second
     * arguments in onClick.
     */
    private String[] boosters_cost = {"1", "10", "50", "100", "500", "1000", "2000", "5000"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.mainBG));
            window.setNavigationBarColor(this.getResources().getColor(R.color.black));
        }

        setContentView(R.layout.activity_powers);

        prefManager = PrefManager.init(this);
        // Subscribed from onCreate to onDestroy, so balance and booster states keep updating while
        // another screen is on top.
        prefManager.subscribeObserver(this);

        balanceValue = findViewById(R.id.your_balance_value);
        hs1 = findViewById(R.id.hs_1);
        hs10 = findViewById(R.id.hs_10);
        hs50 = findViewById(R.id.hs_50);
        hs100 = findViewById(R.id.hs_100);
        hs500 = findViewById(R.id.hs_500);
        hs1000 = findViewById(R.id.hs_1000);
        hs2000 = findViewById(R.id.hs_2000);
        hs5000 = findViewById(R.id.hs_5000);

        boosters.add(0, hs1);
        boosters.add(1, hs10);
        boosters.add(2, hs50);
        boosters.add(3, hs100);
        boosters.add(4, hs500);
        boosters.add(5, hs1000);
        boosters.add(6, hs2000);
        boosters.add(7, hs5000);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBalance();
        setBoostersState();
    }

    /**
     * Each threshold equals the price passed to increaseMiningSpeed in onClick, so a booster is
     * enabled exactly when the balance covers it. For balance 2,500,000: not below 2,000,000 but
     * below 8,500,000 gives index 1, enabling hs1 and hs10 and disabling the other six; below
     * 300,000 gives -1 and disables all.
     */
    private void setBoostersState() {
        final long balance = prefManager.getTotalBalance();
        int lastEnabledBoosterIndex;
        if (balance < 300000L)
            lastEnabledBoosterIndex = -1;
        else if (balance < 2000000L)
            lastEnabledBoosterIndex = 0;
        else if (balance < 8500000L)
            lastEnabledBoosterIndex = 1;
        else if (balance < 15000000L)
            lastEnabledBoosterIndex = 2;
        else if (balance < 60000000L)
            lastEnabledBoosterIndex = 3;
        else if (balance < 105000000L)
            lastEnabledBoosterIndex = 4;
        else if (balance < 200000000L)
            lastEnabledBoosterIndex = 5;
        else if (balance < 450000000L)
            lastEnabledBoosterIndex = 6;
        else
            lastEnabledBoosterIndex = 7;

        // Items above the last affordable index are disabled; those at or below it are enabled.
        for (int i = 0; i <= HS_ITEMS_LAST_INDEX; i++) {
            if (i > lastEnabledBoosterIndex)
                makeBoosterDisabled(boosters.get(i), i);
            else
                makeBoosterEnabled(boosters.get(i), i);
        }
    }

    private void showBalance() {
        // Unlike the main screen's fixed seven decimals, this pattern drops trailing zeros, so
        // 300000 shows as "$ 0.03".
        DecimalFormat df = new DecimalFormat("0.#######");
        final String strBalance = "$ " + df.format(prefManager.getTotalBalance() / 1E07);
        balanceValue.setText(strBalance);
    }

    /**
     * Turns off clicks on the booster and its cost label; both this and makeBoosterEnabled set the
     * same text color, so only the enabled state tells them apart.
     */
    private void makeBoosterDisabled(ConstraintLayout boosterConstraintLayout, int index) {
        boosterConstraintLayout.setClickable(false);

        final String name = "hs_" + boosters_cost[index] + "_cost";
        // getIdentifier resolves the ID by name at runtime, so renaming a cost label ID in the
        // layout breaks this lookup with no compile error.
        final int resID = getResources().getIdentifier(name, "id", getPackageName());

        final TextView hsCost = boosterConstraintLayout.findViewById(resID);
        hsCost.setEnabled(false);
        hsCost.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Mirror of makeBoosterDisabled that turns the booster and its cost label back on.
     */
    private void makeBoosterEnabled(ConstraintLayout boosterConstraintLayout, int index) {
        boosterConstraintLayout.setClickable(true);

        final String name = "hs_" + boosters_cost[index] + "_cost";
        final int resID = getResources().getIdentifier(name, "id", getPackageName());

        final TextView hsCost = boosterConstraintLayout.findViewById(resID);
        hsCost.setEnabled(true);
        hsCost.setTextColor(getResources().getColor(R.color.black));
    }


    @Override
    public void onClick(View view) {

        // Each booster passes its amount and price, then recomputes states immediately instead of
        // waiting for the update callback.
        switch (view.getId()) {

            case R.id.hs_1:
                Log.e(TAG, "hs_1 onClick");
                prefManager.increaseMiningSpeed(1, 300000);
                setBoostersState();
                break;

            case R.id.hs_10:
                Log.e(TAG, "hs_10 onClick");
                prefManager.increaseMiningSpeed(10, 2000000);
                setBoostersState();
                break;

            case R.id.hs_50:
                prefManager.increaseMiningSpeed(50, 8500000);
                setBoostersState();
                break;

            case R.id.hs_100:
                prefManager.increaseMiningSpeed(100, 15000000);
                setBoostersState();
                break;

            case R.id.hs_500:
                prefManager.increaseMiningSpeed(500, 60000000);
                setBoostersState();
                break;

            case R.id.hs_1000:
                prefManager.increaseMiningSpeed(1000, 105000000);
                setBoostersState();
                break;

            case R.id.hs_2000:
                prefManager.increaseMiningSpeed(2000, 200000000);
                setBoostersState();
                break;

            case R.id.hs_5000:
                prefManager.increaseMiningSpeed(5000, 450000000);
                setBoostersState();
                break;

            case R.id.powers_back_button:
                onBackPressed();
                break;
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        Log.e(TAG, "update");
        final Integer updateCode = (Integer) arg;
        if (updateCode == PrefManager.INCREASE_BALANCE_UPDATE) {
            showBalance();
            setBoostersState();
        } else if (updateCode == PrefManager.BUY_BOOST_UPDATE) {
            showBalance();
            setBoostersState();
        } else if (updateCode == PrefManager.UPDATE_LANG) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the subscription taken in onCreate.
        prefManager.unSubscribeObserver(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
