/*
 * Runs the settings screen, which shows the user's own promo code in upper case and offers buttons
 * to copy it, redeem another user's code for a one-time balance bonus, rate the app in the store,
 * share a message with the code, and pick the interface language. onCreate wires the buttons to
 * the single onClick switch. onStart loads PrefManager, so every click path that reads prefManager
 * depends on onStart having run first. The bonus and language dialogs are built on demand, and
 * their inner listeners read dialog, edit text and radio fields kept on the activity. A language
 * change is stored, then the activity is recreated so attachBaseContext applies the stored locale.
 */
package com.valtelor.counter551;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivitySettings extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ActivitySettings";
    private static String PACKAGE_NAME;

    private EditText promoEditText;
    private TextView promoCodeTxt;
    private PrefManager prefManager;
    /**
     * Assigned only when the bonus dialog opens; the dialog's cancel and apply listeners use it to
     * close the keyboard.
     */
    private InputMethodManager imm;
    /**
     * Both dialog fields are reassigned each time their dialog is opened, so the anonymous
     * listeners, which read the field when clicked, always act on the most recently created
     * dialog.
     */
    private AlertDialog getBonusDialog;
    private AlertDialog choseLangDialog;
    private RadioButton engLangRadio;
    private RadioButton ruLangRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
        // keep the theme's bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.mainBG));
            this.getWindow().setNavigationBarColor(this.getResources().getColor(R.color.black));
        }

        setContentView(R.layout.activity_settings);


        PACKAGE_NAME = getApplicationContext().getPackageName();

        findViewById(R.id.copy_button).setOnClickListener(this);
        findViewById(R.id.get_bonus_button).setOnClickListener(this);
        findViewById(R.id.rate_app_button).setOnClickListener(this);
        findViewById(R.id.share_code_button).setOnClickListener(this);
        findViewById(R.id.lang_button).setOnClickListener(this);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale LocaleHelper returns, before any resources are
        // loaded. This is how a recreated activity picks up the language saved by setLang.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    /**
     * The order matters: apply the locale, persist it in PrefManager, then recreate. The new
     * instance reads the saved language in attachBaseContext. Needs prefManager, which is set in
     * onStart.
     */
    public void setLang(String languageCode) {

        LocaleHelper.setLocale(this, languageCode);
        prefManager.setLanguage(languageCode);
        recreate();

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Initialised here rather than in onCreate, so it is refreshed every time the screen
        // becomes visible again.
        prefManager = PrefManager.init(this);
        promoCodeTxt = findViewById(R.id.promocode_etxt);

        // The code is shown in upper case. The copy and share paths and checkPromoValid use the
        // same conversion, so what the user sees, sends and is compared against all match.
        String promo = prefManager.getPromoCode().toUpperCase();
        promoCodeTxt.setText(promo);

        // This only ever makes the button visible. Once the gift is redeemed, the apply handler
        // sets it to GONE and the stored flag keeps it hidden on later starts.
        if( !prefManager.isGiftReceived() )
        {
            findViewById(R.id.get_bonus_button).setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {

        // Captured here because inside the anonymous listeners below, "this" is the listener, not
        // the activity; the bonus toasts are built with this context.
        final Context context = getBaseContext();

        switch (v.getId()){

            case R.id.settings_back_button:
                onBackPressed();
                break;


            case R.id.copy_button:

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same upper-cased code that is shown on screen, under the clip label
                // "Promo code".
                ClipData clip = ClipData.newPlainText("Promo code", prefManager.getPromoCode().toUpperCase());
                clipboard.setPrimaryClip(clip);

                View copyToastView = getLayoutInflater().inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));
                TextView copyToastText = copyToastView.findViewById(R.id.toast_text);
                copyToastText.setText(getResources().getString(R.string.code_copy));
                Toast copyToast = new Toast(this);
                copyToast.setDuration(Toast.LENGTH_SHORT);
                copyToast.setView(copyToastView);
                copyToast.show();

                break;


            case R.id.get_bonus_button:

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                // Inflated with no parent because the AlertDialog supplies its own window and
                // layout parameters.
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_get_gift, null);
                dialogBuilder.setView(dialogView);

                getBonusDialog = dialogBuilder.create();
                // show() must come before the findViewById calls below. An AlertDialog installs
                // its content view only when it is first shown, so the lookups would find nothing
                // earlier.
                getBonusDialog.show();

                getBonusDialog.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard can be hidden only through the window token of a focused
                        // view; with nothing focused, the dialog is just dismissed.
                        if(getBonusDialog.getCurrentFocus() != null){
                            imm.hideSoftInputFromWindow(getBonusDialog.getCurrentFocus().getWindowToken(), 0);
                        }
                        getBonusDialog.dismiss();
                    }
                });

                getBonusDialog.findViewById(R.id.apply_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The edit text is read at click time, so it does not matter that
                        // promoEditText is assigned only after this listener is set.
                        if( checkPromoValid( promoEditText.getText().toString() )){

                            //add 1$ to user counter
                            long balance = prefManager.getTotalBalance();
                            // A fixed amount is added to the stored long balance and written
                            // straight back.
                            balance += 10000000L;
                            prefManager.setTotalBalance( balance );

                            if(getBonusDialog.getCurrentFocus() != null){
                                imm.hideSoftInputFromWindow(getBonusDialog.getCurrentFocus().getWindowToken(), 0);
                            }

                            // The flag is persisted before the button is hidden and the dialog
                            // dismissed, so the bonus cannot be offered again on this screen or
                            // after onStart runs next time.
                            prefManager.setGiftReceivedState(true);
                            findViewById(R.id.get_bonus_button).setVisibility(View.GONE);
                            getBonusDialog.dismiss();

                            //Show toast message about positive result
                            View toastView = getLayoutInflater().inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));
                            TextView toastText = toastView.findViewById(R.id.toast_text);
                            toastText.setText(getResources().getString(R.string.plus_1_dollar));
                            Toast positive_result_toast = new Toast(context);
                            positive_result_toast.setDuration(Toast.LENGTH_SHORT);
                            positive_result_toast.setView(toastView);
                            positive_result_toast.show();

                        }else {

                            //Show toast message about invalid code
                            View toastView = getLayoutInflater().inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_container));
                            TextView toastText = toastView.findViewById(R.id.toast_text);
                            toastText.setText(getResources().getString(R.string.code_invalid));
                            Toast negative_result_toast = new Toast(context);
                            negative_result_toast.setDuration(Toast.LENGTH_SHORT);
                            negative_result_toast.setView(toastView);
                            negative_result_toast.show();
                        }
                    }
                });

                // Looked up after show(), for the same reason as the listeners above.
                promoEditText = getBonusDialog.findViewById(R.id.e_txt_enter_promo);

                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // SHOW_FORCED raises the keyboard at once for the promo field; only the cancel
                // path and the successful apply path hide it again.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                break;

            case R.id.rate_app_button:

                Uri marketUri = Uri.parse( getString(R.string.market_link));
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, marketUri);

                // These flags open the store page as a separate document task that is not kept in
                // this app's history.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                // If no app can handle the market link, ActivityNotFoundException sends the user
                // to the store's web page for this package instead, opened without the extra
                // flags.
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                break;

            case R.id.share_code_button:

                final String chooserTitle = getString(R.string.share);
                final String appLink = getString(R.string.market_link);
                final String shareText1 = getString(R.string.share_text_1);
                final String shareText2 = getString(R.string.share_text_2);

                final String promoCode = prefManager.getPromoCode().toUpperCase();

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The parts are joined with no added spaces, so any spacing must come from the
                // share_text strings. For example, code ABCDEFGHIJ gives the link, a newline,
                // share_text_1, ABCDEFGHIJ and share_text_2 run together.
                shareIntent.putExtra(Intent.EXTRA_TEXT, appLink + "\n" + shareText1 + promoCode + shareText2);
                shareIntent.setType("text/plain");
                // Wrapping the intent in a chooser makes the system show the app picker each time,
                // under the "share" title.
                startActivity(Intent.createChooser(shareIntent, chooserTitle));

                break;


            case R.id.lang_button:

                AlertDialog.Builder dialogBuilderLang = new AlertDialog.Builder(this);
                View dialogLangView = getLayoutInflater().inflate(R.layout.dialog_chose_lang, null);
                dialogBuilderLang.setView(dialogLangView);

                choseLangDialog = dialogBuilderLang.create();
                choseLangDialog.show();

                final RadioGroup radioGroup = choseLangDialog.findViewById(R.id.lang_radio_group);

                engLangRadio = choseLangDialog.findViewById(R.id.eng_lang_radio);
                ruLangRadio = choseLangDialog.findViewById(R.id.ru_lang_radio);

                // The preselected radio button comes from the JVM default locale, not from
                // PrefManager. Any language other than "en" or "ru" preselects English.
                switch (Locale.getDefault().getLanguage()) {

                    case "en": {

                        Log.e(TAG, "en");
                        radioGroup.check(engLangRadio.getId());
                        break;
                    }

                    case "ru": {

                        Log.e(TAG, "en");
                        radioGroup.check(ruLangRadio.getId());
                        break;
                    }

                    default: {
                        Log.e(TAG, "default");
                        radioGroup.check(engLangRadio.getId());
                    }
                }

                choseLangDialog.findViewById(R.id.lang_dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choseLangDialog.dismiss();

                    }
                });

                choseLangDialog.findViewById(R.id.lang_dialog_apply_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String lang;

                        // Maps the checked button to a code: "ru" only when the Russian button is
                        // checked. English, no selection (-1) or any other id all give "en".
                        if (radioGroup.getCheckedRadioButtonId() != engLangRadio.getId()) {

                            if (radioGroup.getCheckedRadioButtonId() == ruLangRadio.getId())
                                lang = "ru";
                            else
                                lang = "en";

                        }else {
                            lang = "en";

                        }

                        // Calls setLang on the activity instance, because "this" here is the click
                        // listener.
                        ActivitySettings.this.setLang(lang);

                        choseLangDialog.dismiss();
                    }
                });

                break;

        }
    }


    /**
     * Returns false when the entry equals the user's own upper-cased code. Otherwise the entry
     * must be exactly ten upper-case ASCII letters, and it is not upper-cased first. Examples:
     * "ABCDEFGHIJ" passes unless it is the user's own code, while "abcdefghij", "ABCDEFGHI" and an
     * empty entry fail.
     */
    private boolean checkPromoValid(String promo) {

        if( promo.equals(prefManager.getPromoCode().toUpperCase() ))
        {
            return false;

        }else {

            //check promo for valid
            Pattern p = Pattern.compile("^[A-Z]{10}$");
            Matcher m = p.matcher(promo);

            return m.matches();
        }

    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
