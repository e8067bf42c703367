/*
 * Names the five alarm kinds; constant names appear in stored preference keys and in intent
 * extras.
 */
package unnamed;

public enum AlarmType {
    ALARMS_UNAVAILABLE,
    SIGNAL_LOSS,
    FIX_LOW_GLUCOSE,
    LOW_GLUCOSE,
    HIGH_GLUCOSE
}
