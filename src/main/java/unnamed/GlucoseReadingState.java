package unnamed;

/** Where a reading lies against the sensor's measuring range. */
public enum GlucoseReadingState {
    BELOW_RANGE,
    IN_RANGE,
    ABOVE_RANGE;

    public boolean isOutOfRange() {
        return this != IN_RANGE;
    }
}
