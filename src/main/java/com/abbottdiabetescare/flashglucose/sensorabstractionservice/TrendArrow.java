/*
 * Lists the trend arrow directions plus a not-determined value; SpokenGlucoseText picks spoken
 * words by ordinal, so declaration order matters.
 */
package com.abbottdiabetescare.flashglucose.sensorabstractionservice;

public enum TrendArrow {
    NOT_DETERMINED,
    FALLING_QUICKLY,
    FALLING,
    STABLE,
    RISING,
    RISING_QUICKLY
}
