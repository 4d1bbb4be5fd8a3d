package app.freecall;

import android.app.Activity;

import app.freecall.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app in its host and prints what each screen shows.
 * Its name keeps it out of the test run; `-Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host.boot();
        Activity activity = Host.launch(SplashActivity.class);
        show(activity);
        Host.waitFor("the splash to hand over", activity::isFinishing);
        activity = Host.follow();
        Host.run(1000);
        show(activity);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(Host.texts(activity.getWindow().getDecorView()));
    }
}
