/*
 * Drives the launcher screen through AppRun's helpers: starting with a reachable drone and its SD
 * card, starting without the storage permission, hiding the joystick so that taps on the video
 * slide the menu, and closing the app from a button.
 */
package com.obrerix.hj_new_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.obrerix.hj_new_wifi_720P_new.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// The app's start: README's start command runs this class
public class AppStartTest extends AppRun {

    @Test
    public void startBringsUpTheMainScreenWithTheDroneOnline() throws Exception {
        // start launches the drone on the new folder and waits until the app reports it online, so
        // the flags below are already set.
        StartActivity screen = start(folder.newFolder("sd"));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.myCtrol).getVisibility());
        assertTrue(MyApp.bDeviceOnline);
        assertTrue(MyApp.bSdCardIn);
        // packet waits briefly and then returns the drone's latest control packet, whose first
        // byte must be 0x66.
        assertEquals(0x66, packet()[0]);
    }

    @Test
    public void withoutStoragePermissionItExplainsWhyThenAsks() {
        // Launched without start, so no storage permission has been granted and the explanation
        // dialog comes first.
        StartActivity screen = launch(StartActivity.class, new Intent(app, StartActivity.class));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.needsd), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the permission request that the positive button queued.
        idle(10);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void withTheJoystickHiddenATapOnTheVideoSlidesTheMenu() throws Exception {
        StartActivity screen = start(null);
        View menu = screen.findViewById(R.id.menu_layout);

        // Hides the joystick first; while it is visible, a tap on the video does not slide the
        // menu.
        click(screen, R.id.button14);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.myCtrol).getVisibility());
        click(screen, R.id.surfaceView);
        // 300 ms lets the slide animation finish before its end position is read.
        idle(300);
        // The first tap moves the menu up by 60 dp; the second tap returns it to 0.
        assertEquals(-DisplayUtils.dpToPx(screen, 60), menu.getTranslationY(), 0.5);
        click(screen, R.id.surfaceView);
        idle(300);
        assertEquals(0, menu.getTranslationY(), 0.5);
    }

    @Test
    public void button01ClosesTheApp() throws Exception {
        StartActivity screen = start(null);
        click(screen, R.id.button01);
        assertTrue(screen.isFinishing());
    }
}
