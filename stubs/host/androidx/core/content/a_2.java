// Stand-in for androidx.core, which is not served here.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for androidx.core's permission check (not served here): the permission's state for
 * this process.
 */
public final class a_2 {

    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
