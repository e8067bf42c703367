package unnamed;

import android.content.SharedPreferences;

/** A user setting stored in SharedPreferences under the name of its value. */
public class Setting<T extends Enum<T>> {
    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;

    public Setting(SharedPreferences preferences, String key, T defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public T get() {
        return Enum.valueOf(defaultValue.getDeclaringClass(), preferences.getString(key, defaultValue.name()));
    }
}
