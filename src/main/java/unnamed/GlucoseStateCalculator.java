/*
 * Models a sensor reading and packages it for the alarm notifications. SensorGlucose holds the
 * value in mg/dL and the BG-check flag. GlucoseInformation adds a display unit and trend arrow,
 * classifies the value against the sensor's range and formats it as LO, HI or the number in its
 * unit. It is Parcelable, so it can travel inside an Intent; it writes value, flag, unit name and
 * arrow name in that order.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;

public class GlucoseStateCalculator {
    /** The sensor measures from 40 to 500 mg/dL; outside that a reading is LO or HI. */
    private static final double SENSOR_MIN_MG_PER_DL = 40;
    private static final double SENSOR_MAX_MG_PER_DL = 500;

    public static class SensorGlucose {
        private final double glucoseValue;
        private final boolean needsBgCheck;

        public SensorGlucose(double glucoseValue, boolean needsBgCheck) {
            this.glucoseValue = glucoseValue;
            this.needsBgCheck = needsBgCheck;
        }

        /** In mg/dL. */
        public double getGlucoseValue() {
            return glucoseValue;
        }

        public boolean needsBgCheck() {
            return needsBgCheck;
        }
    }

    /** A sensor reading as it travels to the alarm service. */
    public static class GlucoseInformation implements Parcelable {
        public final SensorGlucose sensorGlucose;
        /**
         * Not final because applyUnitSettings replaces it with the user's current unit, whatever
         * unit the reading arrived with.
         */
        public UnitSettings.GlucoseUnit unit;
        public final TrendArrow trendArrow;

        public GlucoseInformation(SensorGlucose sensorGlucose, UnitSettings.GlucoseUnit unit, TrendArrow trendArrow) {
            this.sensorGlucose = sensorGlucose;
            this.unit = unit;
            this.trendArrow = trendArrow;
        }

        public void applyUnitSettings(UnitSettings unitSettings) {
            unit = unitSettings.get();
        }

        public GlucoseReadingState getReadingState() {
            double value = sensorGlucose.getGlucoseValue();
            // The bounds count as in range: 40 and 500 give IN_RANGE, 39.9 gives BELOW_RANGE and
            // 500.1 gives ABOVE_RANGE.
            if (value < SENSOR_MIN_MG_PER_DL) {
                return GlucoseReadingState.BELOW_RANGE;
            }
            return value > SENSOR_MAX_MG_PER_DL ? GlucoseReadingState.ABOVE_RANGE : GlucoseReadingState.IN_RANGE;
        }

        public Spanned formatGlucose(Context context, GlucoseReadingState state) {
            switch (state) {
                case BELOW_RANGE:
                    return SpannableTexts.create(Typeface.NORMAL, "LO");
                case ABOVE_RANGE:
                    return SpannableTexts.create(Typeface.NORMAL, "HI");
                default:
                    // Formats the mg/dL value in the current unit; for example 180 mg/dL in
                    // MMOL_PER_L is 180 / 18.0182, about 9.99, shown as 10.0.
                    return SpannableTexts.create(Typeface.NORMAL, unit.format(sensorGlucose.getGlucoseValue()));
            }
        }

        @Override
        public String toString() {
            return "GlucoseInformation{value=" + sensorGlucose.getGlucoseValue() + " mg/dL, unit=" + unit
                    + ", trendArrow=" + trendArrow + ", needsBgCheck=" + sensorGlucose.needsBgCheck() + "}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(sensorGlucose.getGlucoseValue());
            // The boolean is written as an int, 1 or 0, and read back as nonzero.
            dest.writeInt(sensorGlucose.needsBgCheck() ? 1 : 0);
            // Enums travel by name; createFromParcel reads the four fields back in this exact
            // order, so the two methods must change together.
            dest.writeString(unit.name());
            dest.writeString(trendArrow.name());
        }

        public static final Creator<GlucoseInformation> CREATOR = new Creator<GlucoseInformation>() {
            @Override
            public GlucoseInformation createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so readDouble runs before readInt,
                // matching the write order.
                SensorGlucose glucose = new SensorGlucose(in.readDouble(), in.readInt() != 0);
                return new GlucoseInformation(glucose, UnitSettings.GlucoseUnit.valueOf(in.readString()), TrendArrow.valueOf(in.readString()));
            }

            @Override
            public GlucoseInformation[] newArray(int size) {
                return new GlucoseInformation[size];
            }
        };
    }
}
