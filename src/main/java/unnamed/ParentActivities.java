package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ParentActivities {
    /** An intent for the parent that the manifest declares for the activity, or null. */
    public static Intent getParentIntent(Context context, ComponentName activity) throws PackageManager.NameNotFoundException {
        String parent = context.getPackageManager().getActivityInfo(activity, 0).parentActivityName;
        return parent == null ? null : new Intent().setComponent(new ComponentName(activity.getPackageName(), parent));
    }
}
