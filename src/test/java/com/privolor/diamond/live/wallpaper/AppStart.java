/*
 * A Robolectric test that acts as a launcher. It starts the local content server, points
 * AppConstants.apiBaseUrl at it, then builds each entry activity that isBuilt finds on the
 * classpath. For each one it drains the main looper, renders the activity's window and any showing
 * dialogs it owns into a PNG under target/start, and prints every visible non-empty text through
 * printTexts. The server is stopped after the last activity.
 */
package com.privolor.diamond.live.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.theme.utils.AppConstants;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): the host's part only. The replacement content server runs and the app's
 * server setting points at it; Robolectric starts the app from its manifest and Application, then each entry
 * activity goes through its lifecycle as Android would run it; its screen is written to target/start/ as a PNG
 * and the texts on it are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * The application class the test expects to be running. When it cannot be loaded, the output
     * only notes it, and the test goes on with whatever application Robolectric created.
     */
    private static final String APPLICATION = "com.privolor.keyboard.theme.supercolor.WaveApp";
    private static final String[] ENTRY_ACTIVITIES = {
            "com.privolor.livewallpaper.theme.MainActivity",
            "com.privolor.keyboard.theme.supercolor.MainActivity",
    };

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer(ContentServer.DEFAULT_DATA);
        // Set before any activity is built, so network code started during a launch reads the
        // local server's URL.
        AppConstants.apiBaseUrl = server.start();
        System.out.println("Content server: " + AppConstants.apiBaseUrl);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + (isBuilt(APPLICATION) ? "" : " (" + APPLICATION + " is still excluded from the build)"));
        File out = new File("target/start");
        out.mkdirs();
        for (String name : ENTRY_ACTIVITIES) {
            if (!isBuilt(name)) {
                System.out.println(name + ": not started, still excluded from the build");
                continue;
            }
            // setup() drives create, start, postCreate, resume and visible in that order, as a
            // real launch would.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class))
                    .setup().get();
            // Runs the work posted to the main looper during startup, so posted UI changes land
            // before the screen is captured.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            File png = new File(out, name + ".png");
            // Bitmap.createBitmap rejects a zero width or height, which a view that was never laid
            // out reports; 1 is the floor.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            // dialogs show in windows of their own, over the activity's
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The shown-dialog list can hold dialogs of the other entry activity or ones since
                // dismissed, hence both checks.
                if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                    View window = dialog.getWindow().getDecorView();
                    canvas.save();
                    // Centres the dialog on the activity's screen. For example, a 1080x1920 root
                    // and a 900x600 dialog give an offset of (90, 660). save and restore keep one
                    // dialog's translation from shifting the next.
                    canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
                    window.draw(canvas);
                    canvas.restore();
                }
            }
            try (OutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println(name + ": started, screen written to " + png.getPath());
            printTexts(root, "  ");
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                    System.out.println("  dialog:");
                    printTexts(dialog.getWindow().getDecorView(), "    ");
                }
            }
        }
        server.stop();
    }

    /**
     * Class.forName also runs the class's static initializer when it loads.
     */
    private static boolean isBuilt(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * A depth-first walk. A view that is not shown ends its whole subtree, since isShown is false
     * for all of its descendants as well. Buttons are TextViews, so their labels print too.
     */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
