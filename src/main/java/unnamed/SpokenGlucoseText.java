package unnamed;

import android.content.res.Resources;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.freestylelibre.app.pt.R;

/** The sentence that is read aloud in place of the number, unit and arrow. */
public class SpokenGlucoseText {
    public static String build(Resources res, double mgPerDl, UnitSettings.GlucoseUnit unit, TrendArrow trendArrow) {
        String spokenUnit = res.getStringArray(R.array.spoken_units)[unit.ordinal()];
        String spokenTrend = res.getStringArray(R.array.spoken_trend_arrows)[trendArrow.ordinal()];
        return res.getString(R.string.spoken_glucose, unit.format(mgPerDl), spokenUnit, spokenTrend);
    }
}
