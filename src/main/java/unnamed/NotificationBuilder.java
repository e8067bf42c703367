/*
 * Gathers notification fields in public fields and setters, then build() copies them into a
 * platform Notification.Builder for channelId and adds each action in list order. The notification
 * field is only a holder: build() copies its icon, deleteIntent, sound and vibrate, then ORs its
 * flags into the built notification.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Collects a notification's parts; {@link #notification} holds the icon, delete intent, vibration,
 * sound and flags. build() hands all of it on to the platform's Notification.Builder.
 */
public class NotificationBuilder {
    public final Notification notification = new Notification();
    public int priority;
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    public String group;
    public String channelId;
    public PendingIntent contentIntent;

    private final Context context;
    private CharSequence ticker;
    private CharSequence contentTitle;
    private CharSequence contentText;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void setTicker(CharSequence ticker) {
        this.ticker = ticker;
    }

    public void setContentTitle(CharSequence title) {
        contentTitle = title;
    }

    public void setContentText(CharSequence text) {
        contentText = text;
    }

    /** Sets or clears Notification flags, such as FLAG_AUTO_CANCEL. */
    public void setFlag(int mask, boolean on) {
        // For example setFlag(FLAG_AUTO_CANCEL, true) followed by setFlag(FLAG_AUTO_CANCEL, false)
        // leaves that bit clear; other bits are untouched.
        if (on) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public void setSound(Uri sound) {
        notification.sound = sound;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        // The SuppressWarnings on this method covers the deprecated setPriority, setSound and
        // setVibrate calls.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setTicker(ticker)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setPriority(priority)
                .setGroup(group)
                .setSound(notification.sound)
                .setVibrate(notification.vibrate);
        // Actions keep the order they were added in; the tests read the Dismiss action as
        // actions[0].
        for (NotificationAction action : actions) {
            builder.addAction(action.action);
        }
        Notification built = builder.build();
        // Flags are merged after build(), so bits set through setFlag, such as FLAG_AUTO_CANCEL or
        // FLAG_ONLY_ALERT_ONCE, sit alongside those the platform builder set.
        built.flags |= notification.flags;
        return built;
    }
}
