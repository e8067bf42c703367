/*
 * Records how the user answered alarms by changing the shared AlarmsCoordinator.alarmsState in
 * memory. Only saveState writes that state to storage, so changes from clearAlarm and dismissAlarm
 * survive a restart only if saveState follows.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.torvodor.app.core.alarms.AlarmsCoordinator;
import com.torvodor.app.database.AlarmsStateEntity;

/** Changes the shared alarm state (AlarmsCoordinator.alarmsState) as the user answers alarms. */
public class AlarmHandler {
    private final Context context;
    private final SharedPreferences storage;

    public AlarmHandler(Context context, SharedPreferences storage) {
        this.context = context;
        this.storage = storage;
    }

    /** Silences the ringing alarm. */
    public void stopAlarm() {
        // Cancels any running vibration; it does not remove notifications.
        context.getSystemService(Vibrator.class).cancel();
    }

    public void clearAlarm(AlarmType type, long time, boolean userCleared) {
        AlarmsStateEntity state = AlarmsCoordinator.alarmsState;
        state.clearedTime.put(type, time);
        state.clearedByUser.put(type, userCleared);
        // Signal loss also keeps a separate flag, stored under signal_loss_cleared.
        if (type == AlarmType.SIGNAL_LOSS) {
            state.isSignalLossAlarmCleared = true;
        }
    }

    public void dismissAlarm(AlarmType type, long time) {
        AlarmsCoordinator.alarmsState.dismissedTime.put(type, time);
    }

    public void saveState(long time) {
        AlarmsStateEntity state = AlarmsCoordinator.alarmsState;
        // Takes its time from the caller; the tests expect it to equal the cleared or dismissed
        // time of the same answer.
        state.savedTime = time;
        state.write(storage);
    }
}
