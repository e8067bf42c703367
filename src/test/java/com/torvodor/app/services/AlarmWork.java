/*
 * Test helper that wraps glucose readings and alarm types in work intents, queues them for
 * GlucoseAlarmService, runs the service under Robolectric and reads back the notification it
 * posted. Queued work executes only inside run, so each enqueue or fire must be followed by run
 * before any check. trigger chains enqueue, run and posted for one alarm type. fire replays a
 * notification's saved intent through the trampoline activity and then calls run for whatever work
 * that activity queues.
 */
package com.torvodor.app.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.torvodor.app.ui.AlarmTrampolineActivity;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AlarmType;
import unnamed.GlucoseStateCalculator;
import unnamed.UnitSettings;

/** Drives work through the service as Android would: started services run, then their worker thread idles. */
final class AlarmWork {
    static final String ACTION = "com.freestylelibre.app.pt.action.";
    static final String TYPE = "com.freestylelibre.app.pt.extras.NOTIFICATION_TYPE";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void enqueue(String action, AlarmType type, GlucoseStateCalculator.GlucoseInformation glucose) {
        // A null action leaves the intent without one; otherwise the suffix goes after the prefix,
        // so "ALARM_TRIGGERED" becomes ACTION + "ALARM_TRIGGERED".
        Intent work = new Intent(action == null ? null : ACTION + action).putExtra(TYPE, type);
        GlucoseAlarmService.enqueueWork(app(), work.putExtra("glucose_state_calculator::glucose_information", glucose));
    }

    static GlucoseStateCalculator.GlucoseInformation glucose(double mgPerDl, boolean bgCheck, TrendArrow arrow) {
        return new GlucoseStateCalculator.GlucoseInformation(
                new GlucoseStateCalculator.SensorGlucose(mgPerDl, bgCheck), UnitSettings.GlucoseUnit.MG_PER_DL, arrow);
    }

    /** Runs every queued work item in one service instance, then stops it. */
    static void run() {
        // Snapshot of the loopers that already exist, so only the loopers started by this
        // service's worker thread get idled below.
        Set<Looper> before = new HashSet<>(ShadowLooper.getAllLoopers());
        ServiceController<GlucoseAlarmService> service = Robolectric.buildService(GlucoseAlarmService.class).create();
        int startId = 0;
        Intent work;
        // Drains started-service intents in the order they were queued; start ids count from 1 on
        // each call.
        while ((work = shadowOf(app()).getNextStartedService()) != null) {
            service.withIntent(work).startCommand(0, ++startId);
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Idling a new looper whose thread name begins with "IntentService[" runs its queued
            // work synchronously on the test thread.
            if (!before.contains(looper) && looper.getThread().getName().startsWith("IntentService[")) {
                shadowOf(looper).idle();
            }
        }
        // Destroyed only after the worker loopers have idled, so the queued work has already run.
        service.destroy();
    }

    static Notification posted(AlarmType type) {
        // The notification is looked up by the tag mapped to the type and by id 12; if nothing was
        // posted under that pair, the result is null.
        return shadowOf(app().getSystemService(NotificationManager.class))
                .getNotification(GlucoseAlarmService.alarmTags.get(type), 12);
    }

    static Notification trigger(AlarmType type, GlucoseStateCalculator.GlucoseInformation glucose) {
        enqueue("ALARM_TRIGGERED", type, glucose);
        run();
        return posted(type);
    }

    /** Fires one of a notification's intents at the trampoline, then runs the work it queues. */
    static void fire(PendingIntent pendingIntent) {
        Intent intent = shadowOf(pendingIntent).getSavedIntent();
        Robolectric.buildActivity(AlarmTrampolineActivity.class, intent).setup();
        run();
    }

    private AlarmWork() {
    }
}
