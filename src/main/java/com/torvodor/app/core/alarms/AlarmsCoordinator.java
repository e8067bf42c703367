package com.torvodor.app.core.alarms;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvodor.app.database.AlarmsStateEntity;

import unnamed.AlarmHandler;

public class AlarmsCoordinator {
    /** The shared alarm state; read from storage when a coordinator is created. */
    public static AlarmsStateEntity alarmsState;
    public static final ToneSettings toneSettings = new ToneSettings();

    public final AlarmHandler alarmHandler;

    public AlarmsCoordinator(Context context) {
        SharedPreferences storage = context.getSharedPreferences("alarms_state", Context.MODE_PRIVATE);
        alarmsState = AlarmsStateEntity.read(storage);
        alarmHandler = new AlarmHandler(context, storage);
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /** The chosen tone of each alarm: 0 is the bundled sound, anything else the system default. */
    public static class ToneSettings {
        public int lowGlucoseTone;
        public int highGlucoseTone;
        public int signalLossTone;
    }
}
