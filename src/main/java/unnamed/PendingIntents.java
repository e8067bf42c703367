/*
 * Routes PendingIntent.getActivities through a public, non-final static instance, so callers that
 * go through impl use whatever instance is assigned there.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PendingIntents {
    public static PendingIntents impl = new PendingIntents();

    public PendingIntent getActivities(Context context, int requestCode, Intent[] intents, int flags, Bundle options) {
        return PendingIntent.getActivities(context, requestCode, intents, flags, options);
    }
}
