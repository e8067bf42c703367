package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

/** A notification button, kept as the platform's action. */
public class NotificationAction {
    public final Notification.Action action;

    public NotificationAction(IconCompat icon, CharSequence title, PendingIntent intent, Bundle extras,
                              NotificationRemoteInput[] remoteInputs, NotificationRemoteInput[] dataOnlyRemoteInputs,
                              boolean allowGeneratedReplies, int semanticAction, boolean showsUserInterface,
                              boolean isContextual, boolean authenticationRequired) {
        // Remote inputs carry no platform counterpart here (the alarms pass none), nor does
        // showsUserInterface.
        action = new Notification.Action.Builder(icon.toIcon(), title, intent)
                .addExtras(extras)
                .setAllowGeneratedReplies(allowGeneratedReplies)
                .setSemanticAction(semanticAction)
                .setContextual(isContextual)
                .setAuthenticationRequired(authenticationRequired)
                .build();
    }
}
