package privatia.instadownloader;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app the way Android does (AppHost: the application class and launcher activity from the
 * manifest) and saves the screen that shows to target/screenshot.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppHost.launch();
        AppHost.screenshot(activity, new File("target/screenshot.png"));
        System.out.println("Started " + activity.getClass().getName() + "; screen saved to target/screenshot.png");
    }
}
