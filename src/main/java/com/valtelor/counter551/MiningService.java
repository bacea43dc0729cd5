/*
 * Runs a foreground service that counts in timed mining cycles: each cycle is a Handler delay,
 * after which PrefManager's balance is increased, progress is reset, and another cycle is
 * scheduled while mining is flagged as running. onCreate posts the ongoing notification with a
 * Stop action and subscribes to PrefManager as an Observer. onStartCommand either handles that
 * Stop intent or registers a connectivity receiver and starts the first cycle. Losing the network
 * cancels the pending cycle and saves partial progress; regaining it resumes. A non-null myHandler
 * marks a pending cycle, and PrefManager updates reschedule the cycle, stop the service or refresh
 * the notification text.
 */
package com.valtelor.counter551;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class MiningService extends IntentService implements Observer {

    private static final String TAG = "MiningService";
    /**
     * Action carried by the notification's Stop PendingIntent; onStartCommand checks it to pick
     * the shutdown branch.
     */
    private static final String ACTION_STOP_SERVICE = "stopSelf";

    /**
     * The same id is used for startForeground and for every later notify call, so updates replace
     * the foreground notification rather than adding new ones.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Non-null only while a cycle callback is posted; the receiver and update() test it to avoid
     * scheduling twice or cancelling nothing.
     */
    private Handler myHandler;
    private Runnable myRunnable;
    private BroadcastReceiver connectivityChangeReceiver;
    private boolean connectionStatus;
    private PrefManager prefManager;
    /**
     * Context of the last connectivity broadcast, reused by the language update. It stays null
     * until the first broadcast, and checkConnection(null) returns false, so the notification
     * would then show the connection-lost text.
     */
    private Context mContext;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;


    public MiningService(String name) {
        super(name);
    }

    public MiningService() {
        super("MiningService");
    }

    protected void onHandleIntent(Intent workIntent) {

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before anything calls changeWidgetsState, because it creates the
        // notificationManager and notificationBuilder that method updates.
        startMyOwnForeground();

        prefManager = PrefManager.init(this);
        // Registers this service for update() callbacks; onDestroy removes it.
        prefManager.subscribeObserver(this);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        // Stop branch: remove the foreground notification, clear all notifications, then stopSelf.
        // That leads to onDestroy, which stops mining in PrefManager if it is still running.
        if (ACTION_STOP_SERVICE.equals(action)) {

            Log.d(TAG, "called to cancel service");
            stopForeground(true);
            notificationManager.cancelAll();

            stopSelf();

        } else {

            connectivityChangeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e(TAG, "BroadcastReceiver connectivityChangeReceiver => .OnReceive()");

                    mContext = context;
                    // Each broadcast rechecks the network and refreshes the notification text
                    // before deciding whether to pause or resume.
                    connectionStatus = checkConnection(context);

                    changeWidgetsState(connectionStatus);

                    if (connectionStatus) {

                        // Resumes only when mining is flagged and no cycle is pending, so repeated
                        // connectivity broadcasts do not post a second callback.
                        if ((prefManager.IsMiningRunning()) && (myHandler == null)) {

                            MiningService.this.startMine();
                        }

                    } else {

                        if (myHandler != null) {

                            // Cancels the pending cycle and clears the handler, then saves
                            // progress through PrefManager so the next startMine resumes from the
                            // recorded finish time.
                            myHandler.removeCallbacks(myRunnable);
                            myHandler = null;

                            prefManager.calculateAndSetMiningProgress();
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityChangeReceiver, intentFilter);

            // The first cycle starts right away, without waiting for the receiver's first
            // connectivity check.
            startMine();
        }

        // The system will not recreate the service after killing it, so onStartCommand is not
        // called again with a null intent.
        return START_NOT_STICKY;
    }


    /**
     * Creates a new Handler on the calling thread and posts one cycle. With zero progress, the
     * delay is the full mining time divided by getTotalHS, which must be non-zero, and fresh time
     * points are written. For example, 60000 ms at 10 H/s gives 6000 ms. Otherwise the time points
     * are recounted and the delay is the time left until the stored finish time; if that time has
     * passed, the delay is negative and Handler runs the callback as soon as possible.
     */
    protected void startMine() {


        myHandler = new Handler();

        myRunnable = new Runnable() {
            public void run() {

                // When a cycle finishes, the balance is credited and progress reset to zero, so
                // the rescheduled startMine begins a full new cycle.
                prefManager.increaseTotalBalance();
                prefManager.setMiningProgress(0);

                if (prefManager.IsMiningRunning()) {

                    MiningService.this.startMine();
                }
            }
        };

        final long postDelayedTime;
        final String delayFormula;
        final String progressState;

        if (prefManager.getMiningProgress() == 0) {
            postDelayedTime = (prefManager.getTotalMiningTime() / prefManager.getTotalHS());
            prefManager.reWriteTimePoints();

                // These strings are built only for the log line below and do not affect
                // scheduling.
                delayFormula = "prefManager.getTotalMiningTime()/prefManager.getTotalHS()";
                progressState = "getMiningProgress() == 0";
        }
        else {
            prefManager.recountTimePoints();
            postDelayedTime = (prefManager.getFinishMiningTime() - System.currentTimeMillis());

                delayFormula = "prefManager.getFinishMiningTime() - System.currentTimeMillis()";
                progressState = "getMiningProgress() = " + prefManager.getMiningProgress();
        }

        myHandler.postDelayed(myRunnable, postDelayedTime);


            Log.e(TAG, "*** .startMine() " +
                    "\n" + progressState  +
                    "\nstartTime = " + prefManager.getStartMiningTime() +
                    "\nfinishTime = " + prefManager.getFinishMiningTime() +
                    "\npostDelayedTime = " + delayFormula + " = " + postDelayedTime +
                    "\n");


    }

    /**
     * Applies the language stored in PrefManager to this service's resources before reading
     * strings, so the notification follows the in-app language rather than the system one.
     * Connected: text such as "<mining>... 25H/s" for 25 H/s. Disconnected: the connection-lost
     * text. Both branches relabel action 0, the only action added in startMyOwnForeground, then
     * re-notify under the same id.
     */
    private void changeWidgetsState(boolean state) {

        if (state) {

            Resources res = this.getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(prefManager.getLanguage());
            res.updateConfiguration(conf, null);

            String contentText = res.getString(R.string.mining);
            int HS = prefManager.getTotalHS();

            notificationBuilder.setContentText(contentText + "... " + HS + "H/s");
            notificationBuilder.mActions.get(0).title = res.getString(R.string.stop);

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

        } else {

            Resources res = this.getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale(prefManager.getLanguage());
            res.updateConfiguration(conf, null);

            String connectionLost = res.getString(R.string.lost_i_connection);

            notificationBuilder.setContentText(connectionLost);
            notificationBuilder.mActions.get(0).title = res.getString(R.string.stop);

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

        }
    }


    /**
     * On API 29 and above, only an active network with cellular, Wi-Fi or Ethernet transport
     * counts as connected. Earlier versions use the active NetworkInfo's isConnected, and any
     * exception is logged and treated as offline. A null context or missing ConnectivityManager
     * also gives false.
     */
    private boolean checkConnection(Context context) {

        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                if (nc == null)
                    return false;

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                    return true;

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    return true;

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                    return true;

            } else {

                try {

                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                    if (activeNetwork != null) {

                        if (activeNetwork.isConnected()) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onChangeConnection Exception = " + e.getMessage());
                }
            }
        }

        return false;

    }


    /**
     * Builds the ongoing notification and promotes the service to the foreground. On API 26 and
     * above a low-importance channel must be created first and passed to the builder. In both
     * branches, tapping the notification opens ActivityMain as a single top, and the Stop action
     * sends ACTION_STOP_SERVICE back to this service. The initial content text is replaced once
     * changeWidgetsState runs.
     */
    private void startMyOwnForeground() {

        String mainChanelId = "miningAppMainChanel";
        Intent stopSelf;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel chan = new NotificationChannel(mainChanelId, "Mining App Service",
                    NotificationManager.IMPORTANCE_LOW);

            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(chan);

            Intent resultIntent = new Intent(this, ActivityMain.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_CANCEL_CURRENT on the stop intent discards any earlier PendingIntent with the
            // same request code before creating a new one.
            PendingIntent startMainActivity = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            stopSelf = new Intent(this, MiningService.class);
            stopSelf.setAction(ACTION_STOP_SERVICE);
            PendingIntent pStopSelf = PendingIntent.getService(this, 0, stopSelf, PendingIntent.FLAG_CANCEL_CURRENT);

            notificationBuilder = new NotificationCompat.Builder(this, mainChanelId).setOngoing(true)
                    .setSmallIcon(R.drawable.ic_launcher_background)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("TEXT 2")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentIntent(startMainActivity)
                    .addAction(new NotificationCompat.Action(R.drawable.stop_icon, getString(R.string.stop), pStopSelf));

            startForeground(NOTIFICATION_ID, notificationBuilder.build());

        } else {

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent resultIntent = new Intent(this, ActivityMain.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent startMainActivity = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            stopSelf = new Intent(this, MiningService.class);
            stopSelf.setAction(ACTION_STOP_SERVICE);
            PendingIntent pStopSelf = PendingIntent.getService(this, 0, stopSelf, PendingIntent.FLAG_CANCEL_CURRENT);

            notificationBuilder = new NotificationCompat.Builder(this).setOngoing(true)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText("TEXT 1")
                    .setSmallIcon(R.drawable.ic_launcher_background)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(startMainActivity)
                    .addAction(new NotificationCompat.Action(R.drawable.stop_icon, getString(R.string.stop), pStopSelf));

            startForeground(NOTIFICATION_ID, notificationBuilder.build());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the running flag in PrefManager if it is still set. The observer is unsubscribed
        // only afterwards, at the end of this method.
        if (prefManager.IsMiningRunning()) {

            prefManager.miningStop();
        }

        if(connectivityChangeReceiver != null) {

            // The receiver field is nulled after unregistering, so this block runs at most once
            // per registered receiver.
            unregisterReceiver(connectivityChangeReceiver);
            connectivityChangeReceiver = null;
        }

        prefManager.unSubscribeObserver(this);

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start this service.
        return null;
    }

    @Override
    public void update(Observable o, Object arg) {

        // PrefManager passes an integer code as the argument; anything else would fail this cast.
        Integer updateCode = (Integer) arg;

        Log.e(TAG, "update() \n"
                + "updateCode = " + updateCode);

        if (updateCode == PrefManager.BUY_BOOST_UPDATE) {

            // A boost changes the H/s rate, so a pending cycle is saved, cancelled, shown with the
            // new rate and rescheduled from the recounted time points. With no pending cycle, for
            // example while offline, nothing happens until the receiver resumes mining.
            if (myHandler != null) {

                prefManager.calculateAndSetMiningProgress();
                myHandler.removeCallbacks(myRunnable);

                changeWidgetsState(true);

                this.startMine();
            }
        }
        else if (updateCode == PrefManager.MINING_STOPPED) {

            if (myHandler != null) {

                myHandler.removeCallbacks(myRunnable);
            }

            // Progress is reset so that the next start begins a full cycle, and stopSelf then
            // leads to onDestroy.
            prefManager.setMiningProgress(0);
            this.stopSelf();
        }

        else if( updateCode == PrefManager.UPDATE_LANG)
        {

            // Reuses the context from the last connectivity broadcast to redraw the notification
            // in the newly selected language.
            boolean connectionStatus = checkConnection( mContext );
            changeWidgetsState(connectionStatus);

        }
    }
}
