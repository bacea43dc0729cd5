/*
 * Checks the shop of speed items against the stored balance. Three parallel arrays give each
 * item's clickable row, its cost view and its price, ordered from cheapest. assertEnabledUpTo
 * checks that exactly the items up to a given index are offered, and each test uses it to read
 * what the current balance affords.
 */
package com.valtelor.counter551;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowersTest {

    private static final int[] ITEMS = {R.id.hs_1, R.id.hs_10, R.id.hs_50, R.id.hs_100,
            R.id.hs_500, R.id.hs_1000, R.id.hs_2000, R.id.hs_5000};
    private static final int[] COSTS = {R.id.hs_1_cost, R.id.hs_10_cost, R.id.hs_50_cost,
            R.id.hs_100_cost, R.id.hs_500_cost, R.id.hs_1000_cost, R.id.hs_2000_cost, R.id.hs_5000_cost};
    /**
     * Prices are in stored balance units, and the screen shows them divided by 10000000: 300000 is
     * $ 0.03.
     */
    private static final long[] PRICES = {300000L, 2000000L, 8500000L, 15000000L, 60000000L,
            105000000L, 200000000L, 450000000L};

    @Test
    public void buyingPaysRaisesSpeedAndRecomputesItems() throws Exception {
        PrefManager prefManager = TestSupport.consented();
        prefManager.setTotalBalance(2000000);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TestSupport.idle();
        main.findViewById(R.id.powers_button).performClick();
        // The powers screen is started only once the looper runs.
        TestSupport.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        ActivityPowers powers = Robolectric.buildActivity(ActivityPowers.class, next).setup().get();
        // 2000000 is shown as $ 0.2 and equals item 1's price exactly, so items 0 and 1 are
        // offered.
        assertEquals("$ 0.2", balanceText(powers));
        assertEnabledUpTo(powers, 1, "2000000");

        powers.findViewById(R.id.hs_10).performClick();
        assertEquals(0, prefManager.getTotalBalance());
        // Item 1 costs the whole 2000000 and adds 10 H/s: 200 becomes 210, and the speed becomes
        // 210 / 200 = 1.05.
        assertEquals(210, prefManager.getTotalHS());
        assertEquals(1.05f, prefManager.getAnimationSpeed(), 0);
        assertEquals("$ 0", balanceText(powers));
        assertEnabledUpTo(powers, -1, "after buying");
        // The main screen, still open, follows the purchase in its circle speed and balance text.
        assertEquals(1.05f, ((LottieAnimationView) main.findViewById(R.id.mining_circle_anim)).getSpeed(), 0);
        assertEquals("0.0000000", ((TextView) main.findViewById(R.id.mine_balance)).getText().toString());
    }

    @Test
    public void itemsEnableExactlyAtTheirPrices() throws Exception {
        PrefManager prefManager = TestSupport.consented();
        for (int i = 0; i < PRICES.length; i++) {
            prefManager.setTotalBalance(PRICES[i] - 1);
            // A new screen is built for each balance, so each check starts from setup.
            assertEnabledUpTo(Robolectric.buildActivity(ActivityPowers.class).setup().get(), i - 1,
                    "balance " + (PRICES[i] - 1));
            prefManager.setTotalBalance(PRICES[i]);
            assertEnabledUpTo(Robolectric.buildActivity(ActivityPowers.class).setup().get(), i,
                    "balance " + PRICES[i]);
        }
    }

    @Test
    public void creditWhileOpenRefreshesBalanceAndItems() throws Exception {
        PrefManager prefManager = TestSupport.consented();
        ActivityPowers powers = Robolectric.buildActivity(ActivityPowers.class).setup().get();
        assertEquals("$ 0", balanceText(powers));
        assertEnabledUpTo(powers, -1, "balance 0");

        prefManager.setTotalBalance(8500000);
        // The change is announced to PrefManager's observers, and the open screen refreshes from
        // that notice.
        prefManager.notifyObservers(PrefManager.INCREASE_BALANCE_UPDATE);
        assertEquals("$ 0.85", balanceText(powers));
        // 8500000 is $ 0.85 and reaches items 0 to 2, whose top price is exactly 8500000.
        assertEnabledUpTo(powers, 2, "balance 8500000");
    }

    private static String balanceText(Activity powers) {
        return ((TextView) powers.findViewById(R.id.your_balance_value)).getText().toString();
    }

    /**
     * last is the highest index that must be offered, and -1 means none. Each item's cost view
     * must be enabled, and its row clickable, exactly when i <= last.
     */
    private static void assertEnabledUpTo(Activity powers, int last, String when) {
        for (int i = 0; i < ITEMS.length; i++) {
            String item = when + ", item " + i;
            assertEquals(item, i <= last, powers.findViewById(COSTS[i]).isEnabled());
            assertEquals(item, i <= last, powers.findViewById(ITEMS[i]).isClickable());
        }
    }
}
