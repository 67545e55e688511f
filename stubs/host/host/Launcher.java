// The start (test scope): does the host's part (the expansion file where Google Play puts it, the
// Play Store's billing service), then starts MainEntity under Robolectric as Android would, and
// prints what the engine received and what is on screen. Run: mvn -q test-compile exec:exec
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.BelvoNix.CarToons.gp.MainEntity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Launcher
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure f : result.getFailures())
            System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Host.installExpansionFile(app, Host.EXPANSION_SIZE);
        Host.installPlayStore(app);
        Host.bindDownloader(app);

        ActivityController<MainEntity> game = Robolectric.buildActivity(MainEntity.class).setup();
        game.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== engine received ==");
        for (String line : Engine.lines())
            System.out.println(line);
        System.out.println("== on screen ==");
        View content = game.get().findViewById(android.R.id.content);
        System.out.print(Host.describe(content, ""));
    }
}
