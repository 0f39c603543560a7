package com.obrerix.hj_new_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obrerix.wifination.Drone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Runs the app under Robolectric as Android does: MyApp from the manifest, each screen launched from the intent
// that the one before started, and the stand-in drone on loopback when a test starts it.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public abstract class AppRun {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected MyApp app;
    protected Drone drone;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void resetDeviceState() {
        // A new Application instance does not reset MyApp's static fields, and onCreate reloads
        // only the settings. Device state is therefore cleared here.
        app = (MyApp) RuntimeEnvironment.getApplication();
        MyApp.bDeviceOnline = false;
        MyApp.bSdCardIn = false;
    }

    @After
    public void closeScreens() throws Exception {
        for (ActivityController<?> screen : screens) {
            // Every launched screen is taken through its full teardown. The drone is stopped only
            // after the screens, which may still be talking to it.
            screen.pause().stop().destroy();
        }
        if (drone != null) {
            drone.stop();
        }
    }

    // The launcher screen, with storage granted, and online when a drone with this SD card is in reach
    protected StartActivity start(File sdCard) throws IOException {
        // Without this grant, StartActivity shows its explanation dialog instead of the main
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (sdCard != null) {
            // The drone must be listening before the screen is launched so that it is found at
            // start.
            drone = Drone.start(sdCard);
        }
        StartActivity start = launch(StartActivity.class, new Intent(app, StartActivity.class));
        if (sdCard != null) {
            waitFor(() -> MyApp.bDeviceOnline);
        }
        return start;
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() drives the activity to resumed. Each controller is kept so that closeScreens can
        // tear it down.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    // The screen that this one opened
    protected <T extends Activity> T follow(Activity from, Class<T> screen) {
        // This consumes the intent. If the screen started nothing, the call returns null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    protected static int icon(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time. The event is a single pointer at (x, y) with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Lets the main looper and the app's own threads run until the condition holds
    protected static void waitFor(BooleanSupplier condition) {
        // The loop allows up to 300 rounds, which is about 3 s of looper time and at least 1.5 s
        // of real time. The real sleep lets the app's own threads and the drone make progress.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    // The control packet that the drone received last
    protected byte[] packet() {
        // The wait gives a timer-driven send time to arrive. The call throws if the drone has
        // received no packet yet.
        idle(40);
        return drone.packets.get(drone.packets.size() - 1);
    }
}
