/*
 * Starts the app the way a launcher would and saves its first screen as a PNG image. The launcher
 * activity is read from the manifest through the package manager instead of being named here, then
 * built, drawn into a bitmap and written to disk.
 */
package academy.secretentourage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the backend stand-in, then the manifest's launcher activity
 * pointed at it; the first screen is saved as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent names the activity class only as a string, so it is loaded and
        // narrowed to Activity before Robolectric can build it.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        waitFor(() -> true);

        View screen = activity.getWindow().getDecorView();
        // Native graphics mode makes the drawing produce real pixels. createBitmap rejects a zero
        // width or height, so this needs the window that setup laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Backend stand-in at " + System.getProperty("api.url"));
        System.out.println("First screen (" + launcher.getSimpleName() + ") saved to " + png.getAbsolutePath());
    }
}
