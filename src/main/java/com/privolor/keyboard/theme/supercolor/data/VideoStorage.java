package com.privolor.keyboard.theme.supercolor.data;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its videos: the theme previews (videos/) and the call-screen animations (callscreen/).
 */
public class VideoStorage {

    /**
     * The storage folder, ending with a separator.
     */
    public static String getStorageDir(Context context) {
        return context.getFilesDir().getPath() + File.separator;
    }
}
