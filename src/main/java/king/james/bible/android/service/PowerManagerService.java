/*
 * Keeps the screen on with a full wake lock when the screen-stay preference is enabled, then drops
 * the lock after a fixed interval. A Context must be passed to init before start or acquire,
 * because acquire gets the PowerManager from it. Each acquire restarts the timer, so the interval
 * counts from the latest call. The timer's second run calls release, which cancels the timer and
 * frees the lock.
 */
package king.james.bible.android.service;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import king.james.bible.android.Constants;
import king.james.bible.android.utils.Preferences;

public class PowerManagerService {

    private static String TAG = PowerManagerService.class.getName();
    private static PowerManagerService INSTANCE;
    private Context mContext;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    private Timer mTimer;

    public static PowerManagerService getInstance() {
        if (INSTANCE == null) {
            synchronized (PowerManagerService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PowerManagerService();
                }
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    public synchronized void start() {
        if (Preferences.getInstance().isScreenStay()) {
            acquire();
        }
    }

    /**
     * Repeated calls keep the lock already held and only restart the timer, so the lock is
     * acquired once per release cycle.
     */
    public synchronized void acquire() {
        if (mWakeLock == null) {
            mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, TAG);
            mWakeLock.acquire();
        }
        startTimer();
    }

    public synchronized void release() {
        stopTimer();
        if (mContext != null && mWakeLock != null) {
            try {
                mWakeLock.release();
            } catch (Exception e) {
                Log.e("", "ignoring this exception, probably wakeLock was already released", e);
            }
            // Clearing both fields makes the next acquire request a new lock instead of reusing
            // this one.
            mPowerManager = null;
            mWakeLock = null;
        } else {
            mPowerManager = null;
        }
    }

    public synchronized void startTimer() {
        stopTimer();
        mTimer = new Timer();
        // The first run fires immediately and is skipped; the next one releases the wake lock.
        // Each task keeps its own flag, so a task of an earlier timer still running cannot use it.
        mTimer.schedule(new TimerTask() {
            private boolean firstExecute = true;

            @Override
            public void run() {
                if (firstExecute) {
                    firstExecute = false;
                } else {
                    release();
                }
            }
        }, 0, Constants.SETTINGS_SCREEN_STAY_TIME);
    }

    /**
     * Cancelling stops any further runs, and nulling the field lets release and startTimer call
     * this repeatedly without harm.
     */
    private synchronized void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

}
