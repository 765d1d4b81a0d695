/*
 * Runs as a JUnit test under Robolectric. It starts QuoteServer on 8765, the port in
 * BillingConfig's URLs, finds the launcher activity through the package manager and drives it
 * through setup. It then lets the main looper run and draws the decor view into a bitmap saved as
 * PNG. The qualifiers fix the screen at 400 by 760 dp, and native graphics mode makes drawing
 * produce real pixels. The server is stopped in finally even when launching or drawing fails.
 */
package designer.maker.quote.scopic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.QuoteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the server stand-in, launches the manifest's
 * launcher activity in Robolectric and writes its screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        QuoteServer server = QuoteServer.start(8765);
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            // Returns null when the manifest declares no launcher activity.
            Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, postCreate, resume and visible.
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            // Gives Glide's loads of the list icons time to land.
            for (int i = 0; i < 40; i++) {
                // Forty rounds of 25 ms give about a second: idle runs the queued main-looper
                // tasks, and the sleep lets background threads post results to run in the next
                // round.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(screen));
            // The screen.png system property overrides the output path; its folder must already
            // exist.
            File file = new File(System.getProperty("screen.png", "target/start-screen.png"));
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Start screen of " + type.getSimpleName() + " written to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
