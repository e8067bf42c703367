// Stand-in for the analytics service, which can't be had here: events and properties go to the log.
package unnamed;

import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    public Event event(String name) {
        return new Event(name);
    }

    public void setProperty(String name, String value) {
        Log.i(TAG, "property " + name + "=" + value);
    }

    public static class Event {
        private final String name;

        Event(String name) {
            this.name = name;
        }

        public void send() {
            Log.i(TAG, "event " + name);
        }
    }
}
