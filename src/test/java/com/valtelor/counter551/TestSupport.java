package com.valtelor.counter551;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import com.airbnb.lottie.LottieTask;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/** Shared set-up: PrefManager keeps its state in statics that outlive one test. */
final class TestSupport {

    private TestSupport() {
    }

    /** Forgets PrefManager's preferences, observers and running flag, as a new process would. */
    static PrefManager freshProcess() throws Exception {
        LottieTask.EXECUTOR = Runnable::run;
        Locale.setDefault(Locale.ENGLISH);
        setStatic("mSharedPref", null);
        setStatic("isMiningRunning", false);
        Field observers = PrefManager.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(PrefManager.instance)).clear();
        return PrefManager.init(RuntimeEnvironment.getApplication());
    }

    /** The state the consent screen leaves behind, with consent given. */
    static PrefManager consented() throws Exception {
        PrefManager prefManager = freshProcess();
        prefManager.setTotalMiningTime(100000000);
        prefManager.setAnimationSpeed(1.0f);
        prefManager.setTotalHS(200);
        prefManager.setLanguage("en");
        prefManager.setPromoCode("qkzmbxaplt");
        prefManager.setConsent(true);
        return prefManager;
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = PrefManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Switches the network on or off and hands CONNECTIVITY_ACTION to the registered receivers.
     * Robolectric would hand a sticky one over inside registerReceiver, where Android does it
     * after registration returns, so tests call this after each registration.
     */
    static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastToastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text))
                .getText().toString();
    }
}
