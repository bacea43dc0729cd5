/*
 * Shows the consent screen that ActivityMain opens whenever no consent is stored. Each onCreate
 * resets the stored progress to starting values, sets the language to en or ru from the device
 * locale, and stores a new random promo code. Ticking the checkbox enables the start button and
 * records consent, unticking revokes it, and the start button opens ActivityMain, which checks
 * consent again.
 */
package com.valtelor.counter551;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Random;

public class ActivityPermission extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PermissionScreen";

    private Button startButton;
    private CheckBox agreementCheckbox;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.mainBG));
            window.setNavigationBarColor(this.getResources().getColor(R.color.black));
        }

        setContentView(R.layout.activity_permission);

        startButton = findViewById(R.id.start_button);
        View policyConfLink = findViewById(R.id.policy_conf_link);
        policyConfLink.setOnClickListener(this);
        startButton.setTextColor(getResources().getColor(R.color.textGrey));
        agreementCheckbox = findViewById(R.id.agree_checkbox);

        // Button tint lists exist only from API 21; older devices get a colored background
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ColorStateList csStates = ColorStateList.valueOf(this.getResources().getColor(R.color.mainActive));
            agreementCheckbox.setButtonTintList(csStates);
        } else {
            agreementCheckbox.setBackgroundColor(this.getResources().getColor(R.color.mainActive));
        }

        // These writes run on every creation of this screen, so each visit restarts the balance at
        // 0, the counter at 200, progress at 0 and the gift flag at false.
        prefManager = PrefManager.init(this);
        prefManager.setTotalMiningTime(100000000);
        prefManager.setAnimationSpeed(1.0f);
        prefManager.setTotalBalance(0);
        prefManager.setTotalHS(200);
        prefManager.setMiningProgress(0.0f);
        prefManager.setGiftReceivedState(false);

        final String languageCode = Locale.getDefault().getLanguage();

        // Only en and ru are supported; any other device language falls back to en, and both the
        // active locale and the stored setting are updated.
        if (languageCode.equals("en")) {
            LocaleHelper.setLocale(this, "en");
            prefManager.setLanguage("en");
        } else if (languageCode.equals("ru")) {
            LocaleHelper.setLocale(this, "ru");
            prefManager.setLanguage("ru");
        } else {
            LocaleHelper.setLocale(this, "en");
            prefManager.setLanguage("en");
        }

        String promoCode = "";
        // Builds ten lowercase letters, each nextInt(26) added to 'a', so 0 gives 'a' and 25 gives
        // 'z'; a new Random is created for every letter.
        for (int i = 0; i < 10; i++) {
            char ch = (char) (new Random().nextInt(26) + 'a');
            promoCode += ch;
        }
        prefManager.setPromoCode(promoCode);
        Log.e(TAG, promoCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_checkbox:
                CheckBox cb = (CheckBox) v;
                // The checkbox state drives both the start button and the stored consent flag, so
                // unticking it revokes consent as well as disabling start.
                if (cb.isChecked()) {
                    startButton.setEnabled(true);
                    startButton.setTextColor(getResources().getColor(R.color.black));
                    prefManager.setConsent(true);
                } else {
                    startButton.setEnabled(false);
                    startButton.setTextColor(getResources().getColor(R.color.textGrey));
                    prefManager.setConsent(false);
                }
                break;

            case R.id.start_button:
                // Finishing after the start leaves this screen off the back stack, so Back from
                // the main screen does not return here.
                Intent mainActivityIntent = new Intent(this, ActivityMain.class);
                startActivity(mainActivityIntent);
                finish();
                break;

            case R.id.policy_conf_link:
                // Opens the policy address stored in resources with whatever app handles
                // ACTION_VIEW for it.
                Intent confPolicyLinkIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.policy_conf_link)));
                startActivity(confPolicyLinkIntent);
                break;
        }
    }
}
