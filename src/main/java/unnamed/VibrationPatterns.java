package unnamed;

public class VibrationPatterns {
    /** Off and on times in milliseconds, starting with a wait. */
    public static final long[] ALARM = {0, 1000, 500, 1000, 500, 1000};
}
