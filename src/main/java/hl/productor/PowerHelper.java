package hl.productor;

import android.content.Context;
import android.os.PowerManager;

public class PowerHelper {

    private PowerManager.WakeLock wl = null;

    /**
     * Holds a partial wake lock, which keeps the CPU running, with no timeout until release or
     * finalisation. A lock this object still holds is released first, so only one is ever held.
     */
    public PowerHelper obtainWakeLock(Context ctx, String tag) {
        releaseWakeLock();
        PowerManager pm = (PowerManager) ctx
                .getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wl.acquire();
        return this;
    }

    public PowerHelper releaseWakeLock() {
        if (wl != null) {
            wl.release();
            wl = null;
        }
        return this;
    }

    @Override
    protected void finalize() throws Throwable {
        if (wl != null) {
            wl.release();
            wl = null;
        }
        super.finalize();
    }
}
