/*
 * Tests the notifications a triggered alarm posts: channel, title, icon, sound, flags, intents and
 * actions for each alarm type. It also covers how the tone settings and a deleted fixed-low
 * channel change these, where a tap on the alarms-unavailable alarm leads, and how the body text
 * is built from a reading. The tone settings and glucoseAvailable are static, so @After puts them
 * back to their defaults.
 */
package com.torvodor.app.services;

import static com.torvodor.app.services.AlarmWork.app;
import static com.torvodor.app.services.AlarmWork.glucose;
import static com.torvodor.app.services.AlarmWork.trigger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;

import com.abbottdiabetescare.flashglucose.sensorabstractionservice.TrendArrow;
import com.freestylelibre.app.pt.R;
import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsCoordinator;
import com.torvodor.app.ui.help.AlarmTutorialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AlarmSounds;
import unnamed.AlarmType;
import unnamed.GlucoseStateCalculator;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {
    @After
    public void resetSharedState() {
        App.glucoseAvailable = false;
        // A tone of 0 selects the bundled sound, the default the other tests expect.
        AlarmsCoordinator.toneSettings.highGlucoseTone = 0;
        AlarmsCoordinator.toneSettings.lowGlucoseTone = 0;
        AlarmsCoordinator.toneSettings.signalLossTone = 0;
    }

    @Test
    public void appStartsFromManifestWithChannelsAndFixedIcons() {
        assertTrue(app() instanceof App);
        assertNotNull(App.component);
        // One channel for each createChannel call in App.onCreate.
        assertEquals(5, app().getSystemService(NotificationManager.class).getNotificationChannels().size());
        // Checks that each of these numeric drawable ids resolves in the built app; the later
        // checks compare against the same ids.
        for (int icon : new int[] {2131230860, 2131231013, 2131231019, 2131231020}) {
            assertNotNull(app().getDrawable(icon));
        }
    }

    @Test
    public void triggeredAlarmPostsEachTypesNotification() {
        String pkg = app().getPackageName();
        // Each row holds the type, expected channel id, title string, small icon id and bundled
        // sound.
        Object[][] expected = {
                {AlarmType.HIGH_GLUCOSE, "highGlucoseAlarmChannelId", R.string.alarm_high_glucose, 2131231013, AlarmSounds.highGlucose(pkg)},
                {AlarmType.LOW_GLUCOSE, "lowGlucoseAlarmChannelId", R.string.alarm_low_glucose, 2131231013, AlarmSounds.lowGlucose(pkg)},
                {AlarmType.FIX_LOW_GLUCOSE, "fixedLowGlucoseAlarmChannelId", R.string.alarm_serious_low_glucose, 2131231013, AlarmSounds.fixedLowGlucose(pkg)},
                {AlarmType.SIGNAL_LOSS, "signalLossAlarmChannelId", R.string.signal_loss_title, 2131231020, AlarmSounds.signalLoss(pkg)},
                {AlarmType.ALARMS_UNAVAILABLE, "errorsChannelId", R.string.alarms_unavailable_title, 2131231019, AlarmSounds.alarmsUnavailable(pkg)},
        };
        for (Object[] row : expected) {
            AlarmType type = (AlarmType) row[0];
            Notification notification = trigger(type, null);
            assertNotNull(type.name(), notification);
            assertEquals(row[1], notification.getChannelId());
            // The title is the alarm's string resource followed by a fixed suffix.
            assertEquals(app().getString((int) row[2]) + "  \u26a0\ufe0f", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals(row[3], notification.getSmallIcon().getResId());
            assertEquals(row[4], notification.sound);
            assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            // Every type's delete intent carries ALARM_CLEARED, which the answer tests treat as a
            // user swipe.
            assertEquals(AlarmWork.ACTION + "ALARM_CLEARED", shadowOf(notification.deleteIntent).getSavedIntent().getAction());
            // The alarms-unavailable alarm has no Dismiss action and alerts only once; every other
            // type has Dismiss plus a tap intent and may alert again when updated.
            if (type == AlarmType.ALARMS_UNAVAILABLE) {
                assertEquals(null, notification.actions);
                assertTrue((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);
            } else {
                assertEquals("Dismiss", notification.actions[0].title.toString());
                assertEquals(2131230860, notification.actions[0].getIcon().getResId());
                assertEquals(AlarmWork.ACTION + "ALARM_TAPPED", shadowOf(notification.contentIntent).getSavedIntent().getAction());
                assertEquals(0, notification.flags & Notification.FLAG_ONLY_ALERT_ONCE);
            }
        }
    }

    @Test
    public void toneSettingsPickSystemSoundsAndFixedLowFallsBackToLowChannel() {
        // Any nonzero tone selects the system default notification sound in place of the bundled
        // one.
        AlarmsCoordinator.toneSettings.highGlucoseTone = 1;
        AlarmsCoordinator.toneSettings.lowGlucoseTone = 1;
        AlarmsCoordinator.toneSettings.signalLossTone = 1;
        // With this channel gone, the fixed-low alarm is posted on the low channel with the
        // default alarm sound instead of the notification sound.
        app().getSystemService(NotificationManager.class).deleteNotificationChannel("fixedLowGlucoseAlarmChannelId");

        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), trigger(AlarmType.HIGH_GLUCOSE, null).sound);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), trigger(AlarmType.LOW_GLUCOSE, null).sound);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), trigger(AlarmType.SIGNAL_LOSS, null).sound);
        Notification fixedLow = trigger(AlarmType.FIX_LOW_GLUCOSE, null);
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), fixedLow.sound);
        assertEquals("lowGlucoseAlarmChannelId", fixedLow.getChannelId());
    }

    @Test
    public void tappingAlarmsUnavailableOpensTutorial() {
        Notification notification = trigger(AlarmType.ALARMS_UNAVAILABLE, null);
        // getActivities saves a whole back stack: the tutorial is the last intent, and the first
        // one clears the task.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent tutorial = stack[stack.length - 1];
        assertEquals(AlarmTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue((stack[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Also checks that the tutorial activity can be created from that intent.
        assertNotNull(Robolectric.buildActivity(AlarmTutorialActivity.class, tutorial).setup().get());
    }

    private static String body(GlucoseStateCalculator.GlucoseInformation glucose) {
        // Triggers a high alarm carrying the reading and returns its body text.
        return trigger(AlarmType.HIGH_GLUCOSE, glucose).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void bodyShowsValueUnitAndArrow() {
        App.glucoseAvailable = true;
        // The body is the formatted value, the unit label and an arrow character, followed by two
        // spaces; the BG-check prompt follows them when it is flagged.
        assertEquals("120 mg/dL  \u2192  ", body(glucose(120, false, TrendArrow.STABLE)));
    }

    @Test
    public void bodyBranches() {
        App.glucoseAvailable = true;
        // Out of the sensor's range, with and without a BG check.
        assertEquals("LO  ", body(glucose(30, false, TrendArrow.FALLING)));
        // 600 is above 500, giving HI; needsBgCheck appends the check prompt.
        assertEquals("HI  Check blood glucose", body(glucose(600, true, TrendArrow.RISING)));
        // The unit setting applies to whatever unit the reading came with.
        app().getSharedPreferences("settings", 0).edit().putString("glucose_unit", "MMOL_PER_L").commit();
        // 180 / 18.0182 is about 9.99, which formats with one decimal as 10.0.
        assertEquals("10.0 mmol/L  \u2197  ", body(glucose(180, false, TrendArrow.RISING)));
        // Text-to-speech reads a sentence instead.
        app().getSharedPreferences("settings", 0).edit().putString("text_to_speech", "ON").commit();
        assertEquals("Your glucose is 5.0 millimoles per liter, falling quickly - Check blood glucose",
                body(glucose(90, true, TrendArrow.FALLING_QUICKLY)));
        // Without glucose data only the dismiss prompt is shown.
        assertEquals("Tap to dismiss this alarm", body(null));
        App.glucoseAvailable = false;
        assertEquals("Tap to dismiss this alarm", body(glucose(120, false, TrendArrow.STABLE)));
    }
}
