/*
 * An immutable state of the effects download, created only by the three factories in this package.
 * An in-progress state has finished false. A complete state has progress 100 and success true. An
 * error state has progress 0 and success false. Exactly one of the three is-methods is true for
 * any state.
 */
package com.privolor.livewallpaper.helper;

/**
 * One step of the effects download: in progress with a percentage, then complete or failed.
 */
public class VfxDownloadState {
    public final int progress;
    public final boolean success;
    private final boolean finished;

    private VfxDownloadState(int progress, boolean success, boolean finished) {
        this.progress = progress;
        this.success = success;
        this.finished = finished;
    }

    static VfxDownloadState inProgress(int progress) {
        return new VfxDownloadState(progress, false, false);
    }

    static VfxDownloadState complete() {
        return new VfxDownloadState(100, true, true);
    }

    static VfxDownloadState error() {
        return new VfxDownloadState(0, false, true);
    }

    public boolean isInProgress() {
        return !finished;
    }

    public boolean isComplete() {
        return finished && success;
    }

    public boolean isError() {
        return finished && !success;
    }
}
