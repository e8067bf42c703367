/*
 * Stores the user's glucose unit as a Setting under the glucose_unit key, with mg/dL as the
 * default. Each unit formats a value given in mg/dL by dividing it by its factor and applying its
 * own pattern.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.freestylelibre.app.pt.R;

import java.util.Locale;

/** The user's glucose unit; mg/dL until set. */
public class UnitSettings extends Setting<UnitSettings.GlucoseUnit> {
    public UnitSettings(SharedPreferences preferences) {
        super(preferences, "glucose_unit", GlucoseUnit.MG_PER_DL);
    }

    public enum GlucoseUnit {
        MG_PER_DL(1.0, "%.0f", R.string.unit_mg_dl),
        /**
         * 18.0182 mg/dL make one mmol/L; 90 mg/dL formats as 90 / 18.0182, about 4.995, shown as
         * 5.0.
         */
        MMOL_PER_L(18.0182, "%.1f", R.string.unit_mmol_l);

        private final double mgPerDlPerUnit;
        private final String pattern;
        private final int label;

        GlucoseUnit(double mgPerDlPerUnit, String pattern, int label) {
            this.mgPerDlPerUnit = mgPerDlPerUnit;
            this.pattern = pattern;
            this.label = label;
        }

        public String getLabel(Context context) {
            return context.getString(label);
        }

        /** A value given in mg/dL, written in this unit. */
        public String format(double mgPerDl) {
            // Uses the default locale, so the decimal separator follows the device, for example a
            // comma where the locale uses one.
            return String.format(Locale.getDefault(), pattern, mgPerDl / mgPerDlPerUnit);
        }
    }
}
