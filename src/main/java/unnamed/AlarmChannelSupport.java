/*
 * Reports whether the fixed-low alarm channel exists; it returns false once that channel has been
 * deleted, for example by the user.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

public class AlarmChannelSupport {
    public static boolean hasFixedLowGlucoseChannel(Context context) {
        return context.getSystemService(NotificationManager.class).getNotificationChannel("fixedLowGlucoseAlarmChannelId") != null;
    }
}
