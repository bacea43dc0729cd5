/*
 * Covers the settings screen's promo code, bonus, rating, sharing and language actions, each
 * starting from the consented state whose promo code is qkzmbxaplt. Dialogs are found through
 * ShadowDialog, toasts through TestSupport, and started intents are taken from the activity's
 * shadow. The language test also keeps the main screen open to show that a change rebuilds both
 * screens.
 */
package com.valtelor.counter551;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void copyPutsCodeInCapitalsOnClipboard() throws Exception {
        TestSupport.consented();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The stored code qkzmbxaplt is shown, and copied, in capitals.
        assertEquals("QKZMBXAPLT", text(settings.findViewById(R.id.promocode_etxt)));

        settings.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("QKZMBXAPLT", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(settings.getString(R.string.code_copy), TestSupport.lastToastText());
    }

    @Test
    public void bonusRefusesOwnWrongAndEmptyCodesThenPaysFriendsCodeOnce() throws Exception {
        PrefManager prefManager = TestSupport.consented();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The bonus button is shown while no gift has been received.
        View bonus = settings.findViewById(R.id.get_bonus_button);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        bonus.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.e_txt_enter_promo);

        // Refused in turn: the user's own code, nine letters, and empty. The code accepted below
        // has ten letters.
        String[] refused = {"QKZMBXAPLT", "ABCDEFGHI", ""};
        for (int i = 0; i < refused.length; i++) {
            field.setText(refused[i]);
            dialog.findViewById(R.id.apply_button).performClick();
            // Each refusal adds exactly one toast, so i + 1 counts them. It also leaves the
            // balance, the gift flag, the bonus button and the dialog unchanged.
            assertEquals(refused[i], i + 1, ShadowToast.shownToastCount());
            assertEquals(refused[i], settings.getString(R.string.code_invalid), TestSupport.lastToastText());
            assertEquals(refused[i], 0, prefManager.getTotalBalance());
            assertFalse(refused[i], prefManager.isGiftReceived());
            assertEquals(refused[i], View.VISIBLE, bonus.getVisibility());
            assertTrue(refused[i], dialog.isShowing());
        }

        field.setText("ABCDEFGHIJ");
        dialog.findViewById(R.id.apply_button).performClick();
        // The bonus is 10000000, one dollar at seven decimals, and is paid once: the gift flag is
        // set and the bonus button is hidden.
        assertEquals(10000000, prefManager.getTotalBalance());
        assertTrue(prefManager.isGiftReceived());
        assertEquals(View.GONE, bonus.getVisibility());
        assertFalse(dialog.isShowing());
        assertEquals(settings.getString(R.string.plus_1_dollar), TestSupport.lastToastText());
    }

    @Test
    public void rateOpensMarketAndShareSendsLinkAndCode() throws Exception {
        TestSupport.consented();
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // The same market link string is used for rating and for sharing.
        String link = settings.getString(R.string.market_link);

        settings.findViewById(R.id.rate_app_button).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(link), rate.getData());

        settings.findViewById(R.id.share_code_button).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the market link, a newline, then the code in capitals between two
        // string resources.
        assertEquals(link + "\n" + settings.getString(R.string.share_text_1) + "QKZMBXAPLT"
                + settings.getString(R.string.share_text_2), send.getStringExtra(Intent.EXTRA_TEXT));

        // With no store app, only a browser: the fallback opens the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Registers a browser activity whose filter accepts https VIEW intents, so the web page
        // URI resolves while the market link does not.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(browser, web);
        settings.findViewById(R.id.rate_app_button).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.valtelor.counter551"),
                shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void russianRebuildsSettingsAndMainInRussian() throws Exception {
        PrefManager prefManager = TestSupport.consented();
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
        ActivityMain oldMain = main.get();
        ActivitySettings oldSettings = settings.get();

        // The dialog opens with English checked, matching the stored "en".
        oldSettings.findViewById(R.id.lang_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.eng_lang_radio)).isChecked());
        dialog.findViewById(R.id.ru_lang_radio).performClick();
        dialog.findViewById(R.id.lang_dialog_apply_button).performClick();
        // Drained so that both screens have been recreated.
        TestSupport.idle();

        assertEquals("ru", prefManager.getLanguage());
        // Both controllers now hold new instances: applying the language recreates the settings
        // and main screens.
        assertNotSame(oldSettings, settings.get());
        assertNotSame(oldMain, main.get());
        assertEquals("Язык", text(settings.get().findViewById(R.id.lang_button)));
        assertEquals("Настройки", text(main.get().findViewById(R.id.settings_button)));

        // After a restart the device language is back; onAttach must load the stored one.
        RuntimeEnvironment.setQualifiers("en");
        // The qualifier and the default Locale are both back to English, so only the stored "ru"
        // can make the new screen Russian.
        Locale.setDefault(Locale.ENGLISH);
        ActivitySettings later = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // LocaleHelper.onAttach applies the stored language because consent is given. Without
        // consent, the screen would keep the device's language.
        assertEquals("Язык", text(later.findViewById(R.id.lang_button)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
