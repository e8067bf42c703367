/*
 * Tests how answering alarm notifications changes what is posted and the alarm state. Each test
 * posts alarms through AlarmWork.trigger and fires the content, delete or first action intent. It
 * then checks what is still posted and what the state holds, either in memory through
 * AlarmsCoordinator.alarmsState or as reloaded from storage through stored(). glucoseAvailable is
 * static, so the @After method resets it for the next test.
 */
package com.torvodor.app.services;

import static com.torvodor.app.services.AlarmWork.app;
import static com.torvodor.app.services.AlarmWork.enqueue;
import static com.torvodor.app.services.AlarmWork.fire;
import static com.torvodor.app.services.AlarmWork.posted;
import static com.torvodor.app.services.AlarmWork.run;
import static com.torvodor.app.services.AlarmWork.trigger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.torvodor.app.core.App;
import com.torvodor.app.core.alarms.AlarmsCoordinator;
import com.torvodor.app.database.AlarmsStateEntity;

import java.util.EnumSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import unnamed.AlarmType;

/**
 * Robolectric supplies the Android framework, including the log shadow the checks read.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmAnswerTest {
    @After
    public void resetSharedState() {
        App.glucoseAvailable = false;
    }

    /** The state as a coordinator created later, as after a restart, reads it. */
    private static AlarmsStateEntity stored() {
        // A new coordinator rereads SharedPreferences and replaces the static alarmsState, so only
        // changes that were saved show up in the result.
        new AlarmsCoordinator(app());
        return AlarmsCoordinator.alarmsState;
    }

    private static boolean logged(String tag, String message) {
        // Matches whole messages exactly, under one log tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    @Test
    public void tapStopsClearsAndDismissesHighAndLowAlarms() {
        App.glucoseAvailable = true;
        // With glucose data, a tap both clears and dismisses the high alarm.
        fire(trigger(AlarmType.HIGH_GLUCOSE, null).contentIntent);
        assertNull(posted(AlarmType.HIGH_GLUCOSE));
        App.glucoseAvailable = false;
        fire(trigger(AlarmType.LOW_GLUCOSE, null).contentIntent);
        assertNull(posted(AlarmType.LOW_GLUCOSE));

        AlarmsStateEntity state = stored();
        assertTrue(state.clearedByUser.get(AlarmType.HIGH_GLUCOSE));
        // Clearing and dismissing are stamped with the same time in one answer, so the two values
        // are equal.
        assertEquals(state.clearedTime.get(AlarmType.HIGH_GLUCOSE), state.dismissedTime.get(AlarmType.HIGH_GLUCOSE));
        // Without glucose data the low alarm is cleared and saved, not dismissed.
        assertTrue(state.clearedByUser.get(AlarmType.LOW_GLUCOSE));
        assertNull(state.dismissedTime.get(AlarmType.LOW_GLUCOSE));
        // The save uses the same time as the clear.
        assertEquals((long) state.clearedTime.get(AlarmType.LOW_GLUCOSE), state.savedTime);
    }

    @Test
    public void swipeClearsAlarmAsUserCleared() {
        // A swipe fires the delete intent; the analytics event is checked through the log under
        // the Analytics tag.
        fire(trigger(AlarmType.SIGNAL_LOSS, null).deleteIntent);
        assertNull(posted(AlarmType.SIGNAL_LOSS));
        assertTrue(logged("Analytics", "event dismissedSignalLossAlarmNotification"));
        AlarmsStateEntity state = AlarmsCoordinator.alarmsState;
        assertTrue(state.clearedByUser.get(AlarmType.SIGNAL_LOSS));
        assertTrue(state.isSignalLossAlarmCleared);
        // A swipe clears the alarm but never dismisses it.
        assertTrue(state.dismissedTime.isEmpty());
    }

    @Test
    public void dismissOfSignalLossSetsItsFlagsAndSavesState() {
        // Set to true first so the test can see the dismiss action reset it to false.
        AlarmsCoordinator.alarmsState.isSignalLossAlarmCleared = true;
        fire(trigger(AlarmType.SIGNAL_LOSS, null).actions[0].actionIntent);
        assertNull(posted(AlarmType.SIGNAL_LOSS));

        AlarmsStateEntity state = stored();
        assertTrue(state.isSignalLossAlarmUserDismissed);
        assertTrue(state.isSignalLossEpisodeOngoing);
        assertFalse(state.isSignalLossAlarmCleared);
        // The dismiss saves with the dismissal's own time.
        assertEquals((long) state.dismissedTime.get(AlarmType.SIGNAL_LOSS), state.savedTime);
    }

    @Test
    public void eachOfSeveralNotificationsAnswersForItsOwnType() {
        // Signal loss is posted but never answered, so it must still be posted at the end.
        Notification high = trigger(AlarmType.HIGH_GLUCOSE, null);
        Notification low = trigger(AlarmType.LOW_GLUCOSE, null);
        Notification fixLow = trigger(AlarmType.FIX_LOW_GLUCOSE, null);
        trigger(AlarmType.SIGNAL_LOSS, null);
        fire(high.contentIntent);
        fire(low.actions[0].actionIntent);
        fire(fixLow.deleteIntent);

        AlarmsStateEntity state = AlarmsCoordinator.alarmsState;
        // Only the action button dismisses, while the tap and the swipe clear, each under its own
        // type; this shows that every notification's intents carry their own alarm type.
        assertEquals(EnumSet.of(AlarmType.LOW_GLUCOSE), state.dismissedTime.keySet());
        assertEquals(EnumSet.of(AlarmType.FIX_LOW_GLUCOSE, AlarmType.HIGH_GLUCOSE), state.clearedByUser.keySet());
        assertNotNull(posted(AlarmType.SIGNAL_LOSS));
    }

    @Test
    public void clearAlarmOnlyRemovesNotification() {
        trigger(AlarmType.LOW_GLUCOSE, null);
        trigger(AlarmType.HIGH_GLUCOSE, null);
        // CLEAR_ALARM removes the notification without recording an answer: no analytics event, no
        // cleared time and no save, so a reloaded savedTime stays 0.
        enqueue("CLEAR_ALARM", AlarmType.LOW_GLUCOSE, null);
        run();
        assertNull(posted(AlarmType.LOW_GLUCOSE));
        assertNotNull(posted(AlarmType.HIGH_GLUCOSE));
        assertFalse(logged("Analytics", "event dismissedLowGlucoseAlarmNotification"));
        assertTrue(AlarmsCoordinator.alarmsState.clearedTime.isEmpty());
        assertEquals(0, stored().savedTime);
    }

    @Test
    public void badWorkIsDroppedOrReportedAndLaterWorkRuns() {
        // Of the four work items only the last is valid; the rest post nothing, and exactly one
        // crash report is logged, a ClassCastException, which fits the type given as a String
        // instead of an AlarmType. Later work still runs after the bad items.
        enqueue(null, AlarmType.HIGH_GLUCOSE, null);
        enqueue("ALARM_TRIGGERED", null, null);
        GlucoseAlarmService.enqueueWork(app(), new Intent(AlarmWork.ACTION + "ALARM_TRIGGERED").putExtra(AlarmWork.TYPE, "HIGH_GLUCOSE"));
        enqueue("ALARM_TRIGGERED", AlarmType.LOW_GLUCOSE, null);
        run();

        assertNull(posted(AlarmType.HIGH_GLUCOSE));
        assertNotNull(posted(AlarmType.LOW_GLUCOSE));
        assertEquals(1, ShadowLog.getLogsForTag("CrashReporter").size());
        assertTrue(ShadowLog.getLogsForTag("CrashReporter").get(0).throwable instanceof ClassCastException);
    }
}
