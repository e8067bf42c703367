/*
 * An on/off setting value, stored in preferences by constant name, such as "ON".
 */
package unnamed;

public enum ToggleState {
    ON,
    OFF
}
