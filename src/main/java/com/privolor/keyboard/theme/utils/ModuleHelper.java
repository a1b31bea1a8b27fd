/*
 * Checks whether two on-demand feature modules are installed and, if either is missing, asks Play
 * Core to install both. The SplitInstallManager is created in the constructor, and every other
 * method relies on it; the instance also registers itself with the given lifecycle.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.tasks.Task;

public class ModuleHelper implements LifecycleObserver {

    private SplitInstallManager splitInstallManager;

    public ModuleHelper(Context context, Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        initManager(context);
    }

    private void requestModuleInstall() {
        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        builder.addModule("LibgdxModule");
        builder.addModule("ResourcesModule");
        SplitInstallRequest request = builder.build();

        // Success means Play Core accepted the request and returned a session id, not that the
        // modules are ready. Callers must check the installed set again later.
        Task<Integer> task = splitInstallManager.startInstall(request);
        task.addOnSuccessListener(integer -> Log.d("ModuleHelper", "installDynamicModules - Install starting"));
        task.addOnFailureListener(e -> Log.e("ModuleHelper", "installDynamicModules - Error", e));
    }

    public void ensureModulesInstalled(){
        // Missing either module is enough to send a request, and the request always lists both.
        if(!isLibgdxInstalled() || !isResourcesInstalled()) {
            requestModuleInstall();
        }
    }

    public boolean isLibgdxInstalled() {
        // Module names must match the split names exactly. The installed set is read fresh on each
        // call.
        return splitInstallManager.getInstalledModules().contains("LibgdxModule");
    }

    public boolean isResourcesInstalled() {
        return splitInstallManager.getInstalledModules().contains("ResourcesModule");
    }

    private void initManager(Context context){
        splitInstallManager = SplitInstallManagerFactory.create(context);
    }
}
