// Stand-in for the crash-reporting service, which can't be had here: recorded exceptions go to the log.
package unnamed;

import android.util.Log;

public class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void recordException(Throwable e) {
        Log.e("CrashReporter", "recorded exception", e);
    }
}
