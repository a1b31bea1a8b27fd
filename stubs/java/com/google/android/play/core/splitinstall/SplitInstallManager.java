// Stand-in for Play Core's SplitInstallManager, which is not served. The Play Store is not here: an install
// request completes at once, the device keeps the names it was asked for as installed modules, and the listeners
// registered on any manager are told the session is installed.
package com.google.android.play.core.splitinstall;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SplitInstallManager {
    private static final String KEY_INSTALLED = "installed_modules";
    private static int lastSessionId;

    private static final List<SplitInstallStateUpdatedListener> listeners = new ArrayList<>();

    private final SharedPreferences preferences;

    SplitInstallManager(Context context) {
        preferences = context.getSharedPreferences("split_install", Context.MODE_PRIVATE);
    }

    public Task<Integer> startInstall(SplitInstallRequest request) {
        Set<String> installed = getInstalledModules();
        installed.addAll(request.getModuleNames());
        preferences.edit().putStringSet(KEY_INSTALLED, installed).apply();
        for (SplitInstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(new SplitInstallSessionState(SplitInstallSessionState.INSTALLED, 0));
        }
        return new Task<>(++lastSessionId, null);
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    public Set<String> getInstalledModules() {
        return new HashSet<>(preferences.getStringSet(KEY_INSTALLED, new HashSet<>()));
    }
}
