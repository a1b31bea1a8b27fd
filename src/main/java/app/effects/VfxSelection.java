package app.effects;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * The background and touch effect chosen for one wallpaper, by Effect name. It is kept as a file in
 * the wallpaper's folder, where the preview writes it and the renderers read it.
 */
public class VfxSelection {
    static final String FILE_NAME = "vfx_selection.json";

    /** Null while nothing was saved; "" is the "none" effect, a choice like any other. */
    public String background;
    public String touch;

    /**
     * Never null: an empty selection when nothing was saved in the folder or the file is unreadable.
     */
    public static VfxSelection load(String folderPath) {
        VfxSelection selection = new VfxSelection();
        File file = new File(folderPath, FILE_NAME);
        if (file.isFile()) {
            try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                JSONObject json = new JSONObject(source.readUtf8());
                selection.background = json.optString("background");
                selection.touch = json.optString("touch");
            } catch (Exception e) {
                Log.e("VfxSelection", "load", e);
            }
        }
        return selection;
    }

    public boolean hasBackground() {
        return background != null;
    }

    public boolean hasTouch() {
        return touch != null;
    }

    public void save(String folderPath) {
        try {
            JSONObject json = new JSONObject();
            json.put("background", background);
            json.put("touch", touch);
            File folder = new File(folderPath);
            folder.mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(new File(folder, FILE_NAME)))) {
                sink.writeUtf8(json.toString());
            }
        } catch (Exception e) {
            Log.e("VfxSelection", "save", e);
        }
    }
}
