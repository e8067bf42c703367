// Stand-in for AndroidX's IconCompat, which is not served here: only the resource icon that the
// alarm service creates, handed on to the platform's Icon.
package androidx.core.graphics.drawable;

import android.graphics.drawable.Icon;

public class IconCompat {
    private final String resPackage;
    private final int resId;

    private IconCompat(String resPackage, int resId) {
        this.resPackage = resPackage;
        this.resId = resId;
    }

    /** A resource icon; an empty package means the package of whoever draws it. */
    public static IconCompat createWithResource(String resPackage, int resId) {
        return new IconCompat(resPackage, resId);
    }

    public Icon toIcon() {
        return Icon.createWithResource(resPackage, resId);
    }
}
