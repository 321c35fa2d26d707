/*
 * Gives the other tests one way to start the app as a launcher would and to wait for its
 * asynchronous work. launch builds and sets up the activity that the package's launch intent
 * names, then calls settle, which sleeps and drains the main looper. The start test takes that
 * path, draws every window root onto one bitmap and writes the bitmap as a PNG. Native graphics
 * mode makes that drawing produce real pixels.
 */
package dice.adev.adev.dice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's launcher: starts the manifest's MAIN/LAUNCHER activity, lets the main looper run
 * and saves every window on screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
    /**
     * Starts the launcher activity with the launcher's intent and lets what it started run.
     */
    static ActivityController<? extends Activity> launch() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared for MAIN/LAUNCHER,
        // and the next statement would then throw a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The same intent reaches the activity; setup runs create, start, post-create, resume and
        // visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        settle();
        return controller;
    }
    
    /**
     * Waits for the background threads (die roll, close button), then runs what they posted.
     */
    static void settle() throws InterruptedException
    {
        // A fixed 300 ms: background work that takes longer is not waited for before idle runs.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
    
    @Test
    public void start() throws Exception
    {
        launch();
        // Windows of a lower type (the activity's base window) lie under the others (dialogs).
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames())
        {
            roots.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        // Sized from the first root, which has the lowest type; larger roots are clipped at its
        // edges.
        Bitmap screen = Bitmap.createBitmap(roots.get(0).getWidth(), roots.get(0).getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        for (View root : roots)
        {
            root.draw(canvas);
        }
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file.getAbsolutePath());
    }
}
