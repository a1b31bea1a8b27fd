/*
 * Shows a waiting dialog while it asks ModuleHelper to install the libgdx and resources modules.
 * From onStart it checks once a second until both modules report installed, then emits SUCCESS on
 * the results subject on the main thread. Cancelling the dialog emits DISMISSED instead. onStop
 * stops the check, and a restarted dialog begins with a new ModuleHelper and a new check. Callers
 * must subscribe through getResults before the dialog starts, because a PublishSubject replays
 * nothing to late subscribers.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.utils.ModuleHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * Waits while the wallpaper modules install: SUCCESS once both are installed, DISMISSED when the
 * user cancels the wait.
 */
public class WallpaperDialogWaitModuleInstall extends DialogFragment {

    public enum Result {
        SUCCESS,
        DISMISSED
    }

    /**
     * Both onStart and onCancel emit on this subject, and it never completes, so subscribers
     * receive SUCCESS and DISMISSED only as items.
     */
    private final PublishSubject<Result> results = PublishSubject.create();
    private Disposable installWatch;

    public static WallpaperDialogWaitModuleInstall newInstance() {
        return new WallpaperDialogWaitModuleInstall();
    }

    public Observable<Result> getResults() {
        return results;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_wait_module, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        ModuleHelper moduleHelper = new ModuleHelper(requireContext(), getLifecycle());
        moduleHelper.ensureModulesInstalled();
        // The first tick fires at once, so modules that are already installed give SUCCESS without
        // a one-second wait. firstElement ends the check after the first tick on which both are
        // installed.
        installWatch = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .filter(tick -> moduleHelper.isLibgdxInstalled() && moduleHelper.isResourcesInstalled())
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> results.onNext(Result.SUCCESS));
    }

    @Override
    public void onStop() {
        // Disposing here stops the check while the dialog is hidden. onStart assigns installWatch
        // before onStop can run.
        installWatch.dispose();
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        results.onNext(Result.DISMISSED);
    }
}
