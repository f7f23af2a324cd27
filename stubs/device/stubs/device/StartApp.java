// Starts the app the way this machine can run it: the backend stand-in on loopback, then
// Robolectric, the device here, launches the manifest's launcher activity, prints the texts on the
// screen and saves a screenshot to target/screen.png. Run with: mvn -q test -Dtest=StartApp
package stubs.device;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceContext.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start(18642);
        try {
            String app = RuntimeEnvironment.getApplication().getPackageName();
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // Unlike a device, setup() runs create, start, postCreate, resume and visible in one
            // synchronous call on the test thread, so the activity is already showing when it
            // returns.
            Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
            Device.idle(1000);
            System.out.println("Screen of " + type.getSimpleName() + ":");
            for (String text : Device.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            File png = new File("target/screen.png");
            Device.screenshot(activity, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
