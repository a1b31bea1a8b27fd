package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.google.android.play.core.splitinstall.a;
import com.google.android.play.core.splitinstall.c_2;
import com.google.android.play.core.tasks.b;
import com.google.android.play.core.tasks.d_2;

/**
 * A missing copy of either module triggers one request that asks for both LibgdxModule and
 * ResourcesModule.
 */
public class ModuleHelper implements androidx.lifecycle.j {

    private a splitInstallManager;

    public ModuleHelper(Context context, Lifecycle lifecycle) {
        lifecycle.a(this);
        initManager(context);
    }

    private void requestModuleInstall() {
        c_2.a builder = c_2.c();
        builder.a("LibgdxModule");
        builder.a("ResourcesModule");
        c_2 request = builder.a();

        d_2 task = splitInstallManager.a(request);
        // These listeners only log. Completion is not observed, so callers must re-check the
        // installed state later.
        task.a((com.google.android.play.core.tasks.c_2<Integer>) integer -> Log.d("ModuleHelper", "installDynamicModules - Install starting"));
        task.a((b) e -> Log.e("ModuleHelper", "installDynamicModules - Error", e));
    }

    public void ensureModulesInstalled(){
        if(!isLibgdxInstalled() || !isResourcesInstalled()) {
            requestModuleInstall();
        }
    }

    public boolean isLibgdxInstalled() {
        // The name must match the one used in the install request exactly.
        return splitInstallManager.a().contains("LibgdxModule");
    }

    public boolean isResourcesInstalled() {
        return splitInstallManager.a().contains("ResourcesModule");
    }

    private void initManager(Context context){
        splitInstallManager = com.google.android.play.core.splitinstall.b.a(context);
    }
}
