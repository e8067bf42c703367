/*
 * Holds the alarms' persisted state and maps it to and from SharedPreferences keys. read builds a
 * fresh entity from storage and fills the per-type maps only for types that have a stored key.
 * write puts every field and map entry back through one editor. Per-type keys append the enum
 * constant's name, for example cleared_time_LOW_GLUCOSE, so renaming an AlarmType constant leaves
 * its stored values under the old key.
 */
package com.torvodor.app.database;

import android.content.SharedPreferences;

import java.util.EnumMap;

import unnamed.AlarmType;

/** The alarms' shared state, kept in SharedPreferences. */
public class AlarmsStateEntity {
    public boolean isSignalLossAlarmUserDismissed;
    public boolean isSignalLossEpisodeOngoing;
    public boolean isSignalLossAlarmCleared;
    /** When each type's alarm was last cleared, and whether the user cleared it. */
    public final EnumMap<AlarmType, Long> clearedTime = new EnumMap<>(AlarmType.class);
    public final EnumMap<AlarmType, Boolean> clearedByUser = new EnumMap<>(AlarmType.class);
    /** When the user last dismissed each type's alarm. */
    public final EnumMap<AlarmType, Long> dismissedTime = new EnumMap<>(AlarmType.class);
    /**
     * Time of the last save; 0 when nothing was ever saved.
     */
    public long savedTime;

    public static AlarmsStateEntity read(SharedPreferences storage) {
        AlarmsStateEntity state = new AlarmsStateEntity();
        state.isSignalLossAlarmUserDismissed = storage.getBoolean("signal_loss_user_dismissed", false);
        state.isSignalLossEpisodeOngoing = storage.getBoolean("signal_loss_episode_ongoing", false);
        state.isSignalLossAlarmCleared = storage.getBoolean("signal_loss_cleared", false);
        state.savedTime = storage.getLong("saved_time", 0);
        for (AlarmType type : AlarmType.values()) {
            // contains() tells a missing entry from a stored 0, so a type never cleared stays out
            // of the maps instead of mapping to 0.
            if (storage.contains("cleared_time_" + type)) {
                state.clearedTime.put(type, storage.getLong("cleared_time_" + type, 0));
                // clearedByUser is read only together with clearedTime, so both maps end up with
                // the same keys.
                state.clearedByUser.put(type, storage.getBoolean("cleared_by_user_" + type, false));
            }
            if (storage.contains("dismissed_time_" + type)) {
                state.dismissedTime.put(type, storage.getLong("dismissed_time_" + type, 0));
            }
        }
        return state;
    }

    public void write(SharedPreferences storage) {
        SharedPreferences.Editor editor = storage.edit()
                .putBoolean("signal_loss_user_dismissed", isSignalLossAlarmUserDismissed)
                .putBoolean("signal_loss_episode_ongoing", isSignalLossEpisodeOngoing)
                .putBoolean("signal_loss_cleared", isSignalLossAlarmCleared)
                .putLong("saved_time", savedTime);
        // Unboxes clearedByUser.get for each clearedTime key, so every type in clearedTime must
        // also be in clearedByUser; a missing entry gives null and throws on unboxing.
        for (AlarmType type : clearedTime.keySet()) {
            editor.putLong("cleared_time_" + type, clearedTime.get(type))
                    .putBoolean("cleared_by_user_" + type, clearedByUser.get(type));
        }
        for (AlarmType type : dismissedTime.keySet()) {
            editor.putLong("dismissed_time_" + type, dismissedTime.get(type));
        }
        // apply() commits in the background; keys are only ever added or overwritten here, so a
        // type absent from a map keeps any value stored earlier.
        editor.apply();
    }
}
