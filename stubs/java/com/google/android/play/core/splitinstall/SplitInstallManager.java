// Stand-in for Play Core's SplitInstallManager, which is not served. The Play Store is not here: an install
// request completes at once and the device keeps the names it was asked for as installed modules.
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public class SplitInstallManager {
    private static final String KEY_INSTALLED = "installed_modules";
    private static int lastSessionId;

    private final SharedPreferences preferences;

    SplitInstallManager(Context context) {
        preferences = context.getSharedPreferences("split_install", Context.MODE_PRIVATE);
    }

    public Task<Integer> startInstall(SplitInstallRequest request) {
        Set<String> installed = getInstalledModules();
        installed.addAll(request.getModuleNames());
        preferences.edit().putStringSet(KEY_INSTALLED, installed).apply();
        return new Task<>(++lastSessionId, null);
    }

    public Set<String> getInstalledModules() {
        return new HashSet<>(preferences.getStringSet(KEY_INSTALLED, new HashSet<>()));
    }
}
