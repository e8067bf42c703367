package unnamed;

import android.net.Uri;

import com.freestylelibre.app.pt.R;

/** The bundled alarm sounds of the given package. */
public class AlarmSounds {
    public static Uri highGlucose(String packageName) {
        return raw(packageName, R.raw.high_glucose);
    }

    public static Uri lowGlucose(String packageName) {
        return raw(packageName, R.raw.low_glucose);
    }

    public static Uri fixedLowGlucose(String packageName) {
        return raw(packageName, R.raw.fixed_low_glucose);
    }

    public static Uri signalLoss(String packageName) {
        return raw(packageName, R.raw.signal_loss);
    }

    public static Uri alarmsUnavailable(String packageName) {
        return raw(packageName, R.raw.alarms_unavailable);
    }

    /**
     * The package comes from the caller; the tests expect notification.sound to equal the URI
     * built from the app's own package name and the numeric resource id.
     */
    private static Uri raw(String packageName, int resId) {
        return Uri.parse("android.resource://" + packageName + "/" + resId);
    }
}
