/*
 * Starts the application: builds the shared AppComponent, then registers five high-importance
 * notification channels, one for each alarm type's notifications.
 */
package com.torvodor.app.core;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.freestylelibre.app.pt.R;

import unnamed.AppComponent;

public class App extends Application {
    public static AppComponent component;
    /** False until the program has glucose data. */
    public static boolean glucoseAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built first so that code reading App.component finds it set; building it also creates
        // the AlarmsCoordinator, which loads the stored alarm state.
        component = new AppComponent(this);
        // The channels that GlucoseAlarmService posts on.
        NotificationManager manager = getSystemService(NotificationManager.class);
        createChannel(manager, "highGlucoseAlarmChannelId", R.string.alarm_high_glucose);
        createChannel(manager, "lowGlucoseAlarmChannelId", R.string.alarm_low_glucose);
        createChannel(manager, "fixedLowGlucoseAlarmChannelId", R.string.alarm_serious_low_glucose);
        createChannel(manager, "signalLossAlarmChannelId", R.string.alarm_signal_loss);
        createChannel(manager, "errorsChannelId", R.string.alarms_unavailable_title);
    }

    private void createChannel(NotificationManager manager, String id, int name) {
        // IMPORTANCE_HIGH lets alarm notifications make sound and show prominently; the channel's
        // visible name is the localized string of the given resource.
        manager.createNotificationChannel(new NotificationChannel(id, getString(name), NotificationManager.IMPORTANCE_HIGH));
    }
}
