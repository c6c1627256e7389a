// Stand-in for androidx.core, which is not served here.
package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for androidx.core's permission request (not served here): asks the activity for the
 * permissions.
 */
public final class b_2 {

    public static void u(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
