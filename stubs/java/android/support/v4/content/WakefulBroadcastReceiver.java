// Stand-in for the support library's WakefulBroadcastReceiver, holding a framework PowerManager.WakeLock.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_LOCK_ID = "android.support.v4.content.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> locks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (locks) {
            int id = nextId++;
            intent.putExtra(EXTRA_LOCK_ID, id);
            ComponentName service = context.startService(intent);
            if (service != null) {
                PowerManager.WakeLock lock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + service.flattenToShortString());
                // Held with no timeout until completeWakefulIntent; the support library acquires
                // it for at most 60 seconds.
                lock.acquire();
                locks.put(id, lock);
            }
            return service;
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_LOCK_ID, 0);
        synchronized (locks) {
            PowerManager.WakeLock lock = locks.get(id);
            if (lock == null) {
                return false;
            }
            lock.release();
            locks.remove(id);
            return true;
        }
    }
}
