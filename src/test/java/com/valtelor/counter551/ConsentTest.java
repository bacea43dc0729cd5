/*
 * Walks the first-run and later-run paths through the launcher and the consent screen, with
 * PrefManager's statics reset for each test. On a first run the launcher finishes and opens the
 * consent screen. That screen resets the stored state and takes its language from the device.
 * Ticking the box stores consent and enables Start, and Start goes back to the launcher screen,
 * which then stays open.
 */
package com.valtelor.counter551;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void firstRunResetsStateAndConsentOpensMain() throws Exception {
        PrefManager prefManager = TestSupport.freshProcess();
        // Set before any screen runs, so the 0 read below shows the consent screen wiped it.
        prefManager.setTotalBalance(555);

        ActivityMain launcher = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ActivityPermission.class.getName(), next.getComponent().getClassName());

        ActivityPermission consent = Robolectric.buildActivity(ActivityPermission.class, next).setup().get();
        assertEquals(0, prefManager.getTotalBalance());
        assertEquals(200, prefManager.getTotalHS());
        // Mining time 100000000, speed 1.0 and 200 H/s are also what TestSupport.consented sets,
        // so other tests start from this same state.
        assertEquals(100000000, prefManager.getTotalMiningTime());
        assertEquals(1.0f, prefManager.getAnimationSpeed(), 0);
        assertFalse(prefManager.isGiftReceived());
        assertEquals("en", prefManager.getLanguage());
        assertTrue(prefManager.getPromoCode().matches("[a-z]{10}"));

        Button start = consent.findViewById(R.id.start_button);
        assertFalse(start.isEnabled());
        consent.findViewById(R.id.agree_checkbox).performClick();
        assertTrue(start.isEnabled());
        assertEquals(consent.getResources().getColor(R.color.black), start.getCurrentTextColor());
        // Consent is stored by the tick alone, before Start is pressed.
        assertTrue(prefManager.IsConsentGiven());

        start.performClick();
        assertTrue(consent.isFinishing());
        assertEquals(ActivityMain.class.getName(),
                shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchStaysOnMainWithBalanceKept() throws Exception {
        // consented() makes IsConsentGiven true, so the launcher stays open instead of routing to
        // consent.
        TestSupport.consented().setTotalBalance(12345678);

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertFalse(main.isFinishing());
        // The balance is shown with seven decimals: 12345678 becomes 1.2345678.
        assertEquals("1.2345678", ((TextView) main.findViewById(R.id.mine_balance)).getText().toString());
        assertEquals("200", ((TextView) main.findViewById(R.id.hs_value)).getText().toString());
    }

    @Test
    public void untickWithdrawsConsentAndPolicyLinkOpensPolicy() throws Exception {
        PrefManager prefManager = TestSupport.freshProcess();
        ActivityPermission consent = Robolectric.buildActivity(ActivityPermission.class).setup().get();
        Button start = consent.findViewById(R.id.start_button);

        consent.findViewById(R.id.agree_checkbox).performClick();
        // A second click unticks the box, which takes consent back and greys Start.
        consent.findViewById(R.id.agree_checkbox).performClick();
        assertFalse(start.isEnabled());
        assertEquals(consent.getResources().getColor(R.color.textGrey), start.getCurrentTextColor());
        assertFalse(prefManager.IsConsentGiven());

        consent.findViewById(R.id.policy_conf_link).performClick();
        Intent view = shadowOf(consent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The policy link starts a plain VIEW intent for the URI kept in the string resource.
        assertEquals(Uri.parse(consent.getString(R.string.policy_conf_link)), view.getData());
    }

    @Test
    public void otherDeviceLanguageFallsBackToEnglish() throws Exception {
        PrefManager prefManager = TestSupport.freshProcess();
        // A device language other than English or Russian still stores "en".
        Locale.setDefault(Locale.GERMAN);
        Robolectric.buildActivity(ActivityPermission.class).setup();
        assertEquals("en", prefManager.getLanguage());
    }

    @Test
    @Config(qualifiers = "ru")
    public void firstRunOnRussianDeviceShowsConsentInRussian() throws Exception {
        PrefManager prefManager = TestSupport.freshProcess();
        Locale.setDefault(new Locale("ru"));

        ActivityMain launcher = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityPermission consent = Robolectric.buildActivity(ActivityPermission.class, next).setup().get();
        assertEquals("Старт", ((Button) consent.findViewById(R.id.start_button)).getText().toString());
        assertEquals("ru", prefManager.getLanguage());
    }
}
