/*
 * Asks the package manager for each of two package names in turn, stopping at the first one found.
 * A lookup that throws NameNotFoundException counts as not installed.
 */
package app.common.prefs.state;

import android.content.Context;
import android.content.pm.PackageManager;

import com.privolor.keyboard.theme.utils.AppConstants;

/**
 * Whether the keyboard app this theme is for is installed (either of its packages).
 */
public class InstallState {

    public static boolean isInstalled(Context context) {
        return isPackageInstalled(context, AppConstants.keyboardPackage)
                || isPackageInstalled(context, AppConstants.animatedKeyboardPackage);
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details, because only whether the lookup succeeds
            // matters here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
