/*
 * Shows the download progress of one wallpaper package in a single text view, and reports
 * completion through an activity-scoped view model. onCreate reads the package name from the
 * arguments. onViewCreated finds the text view and starts the download. A state handler registered
 * with the download service turns each status bundle into progress, completion or error text. The
 * handler is the state shared between starts: terminal statuses unregister and clear it, and
 * onDestroy unregisters any handler still set.
 */
package com.privolor.livewallpaper.theme;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.settings.ServerSettings;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

/**
 * Downloads a wallpaper package and shows its progress.
 * <p>
 * Convenience method to construct instance: {@link #newInstance(String)}
 */
public class WallpaperDownloadFragment extends Fragment {

    private static final String TAG = "WallpaperDownloadFrag";
    /**
     * Argument key written by newInstance and read back in onCreate, so the two must agree on it.
     */
    private static final String ARG_PACKAGE_NAME = "arg_packagename";


    /* Params */

    private String packageName = "";

    /* Helpers */

    private DownloadPackageService.DownloadStateHandler downloadHandler;

    /* UI */

    private TextView progressText;

    /**
     * The {@link MainWallpaperViewModel} shared by activity
     */
    private MainWallpaperViewModel viewModel;

    /* Event Handlers */

    private void showProgress(int progress) {
        // Formats the percentage into the progress string resource; progressText must already be
        // bound, which onViewCreated ensures before starting the download.
        progressText.setText(getString(R.string.wallpaper_download_progress, progress));
    }

    private void onDownloadComplete() {
        // Reached only from the zip_success branch, right after progress is set to 100.
        progressText.setText(R.string.download_complete);

        // notify
        viewModel.emitDownloadCompleteEvent(packageName);
    }

    private void showError() {
        // Used both for the failing statuses and for the two early exits of startDownload.
        progressText.setText(R.string.wallpaper_download_error);
    }

    /* Internal */

    private void startDownload() {
        // A null context means the fragment is not attached, and neither the handler nor the
        // download can be created without one.
        Context context = getContext();

        if (context == null) {
            Log.w(TAG, "startDownload - context is null. Skipping.");
            showError();
            return;
        }

        // Example: newInstance(null) stores null, onCreate's getString then yields the default "",
        // and this branch shows the error instead of downloading.
        if (StringUtils.isEmpty(packageName)) {
            Log.w(TAG, "startDownload - wallpaper package name is empty. Skipping.");
            showError();
            return;
        }

        // A registered handler is reused, so calling startDownload again does not register a
        // second listener. A terminal status unregisters and drops it, so the next start
        // registers a new one.
        if (this.downloadHandler == null) {
            // The callback receives a status bundle; package_status defaults to "" so a bundle
            // without it matches no case and is ignored.
            this.downloadHandler = new DownloadPackageService.DownloadStateHandler(context, packageName, state -> {
                String packageStatus = state.getString("package_status", "");
                switch (packageStatus) {
                    // download_started and download_success leave the text unchanged until the
                    // next progress or terminal status arrives.
                    case "download_started":
                        break;
                    case "download_progress":
                        showProgress(state.getInt("package_progress"));
                        break;
                    case "download_success":
                        break;
                    case "zip_success":
                        showProgress(100);
                        onDownloadComplete();
                        // unregister the listener on a success.
                        downloadHandler.unregister(getContext());
                        downloadHandler = null;
                        break;
                    // Both are terminal: the handler is unregistered and cleared first so a later
                    // startDownload registers a fresh one, then the error text is shown.
                    case "no_download":
                    case "download_error":
                        downloadHandler.unregister(getContext());
                        downloadHandler = null;
                        showError();
                        break;
                }
            });
        }

        // Runs on every call, even when the handler was reused; the source is the server base URL
        // plus res/ and the target is the downloadedThemes/ folder under the app directory.
        DownloadPackageService.doStartDownload(context,
                packageName,
                ServerSettings.getBaseUrl(context) + "res/",
                AppDiskManagerBase.getAppsDir(context, "downloadedThemes/").getAbsolutePath(),
                null);
    }

    /* Public */

    public static WallpaperDownloadFragment newInstance(@Nullable String packageName) {
        // A null name is stored as is; onCreate turns it into the empty string.
        Bundle b = new Bundle();
        b.putString(ARG_PACKAGE_NAME, packageName);

        WallpaperDownloadFragment f = new WallpaperDownloadFragment();
        f.setArguments(b);
        return f;
    }


    /* LifeCycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity scope, so the download event reaches observers outside this fragment.
        viewModel = new ViewModelProvider(getActivity()).get(MainWallpaperViewModel.class);

        // Without arguments packageName keeps its "" initial value, which startDownload treats as
        // an error.
        Bundle b = getArguments();
        if (b != null) {
            packageName = b.getString(ARG_PACKAGE_NAME, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_wallpaper_download, container, false);
    }

    @Override
    public void onDestroy() {
        // A handler is still set here only if no terminal status arrived, since those already
        // unregister and clear it.
        if (this.downloadHandler != null) {
            downloadHandler.unregister(getContext());
        }
        super.onDestroy();
    }

    /* Lifecycle */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // progressText must be assigned before startDownload, because its early exits call
        // showError at once.
        progressText = view.findViewById(R.id.wallpaper_download_progress);
        startDownload();
    }
}
