/*
 * Runs the camera buttons, the drone's own keys, the flip and VR switches and the periodic control
 * packet against a drone started on a temporary SD folder. Photos and recordings are checked by
 * the files that appear in MyApp's folders and by the record timer and button icons. The packet
 * checks read the drone's latest packet: a fixed first and last byte, an XOR check byte and a flag
 * byte set by the buttons.
 */
package com.obrerix.hj_new_wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obrerix.hj_new_wifi_720P_new.R;
import com.obrerix.wifination.Drone;
import com.obrerix.wifination.wifination;

import org.junit.Test;

import java.io.File;

// The camera, the drone's status and the control packet, through the stand-in SDK and drone
public class DroneTest extends AppRun {

    private static String[] files(String dir) {
        return new File(dir).list();
    }

    /**
     * Byte 5 is the flag byte, masked to compare as 0 to 255.
     */
    private int flags() {
        return packet()[5] & 0xff;
    }

    @Test
    public void onlineAPhotoAndARecordingLandInTheirFolders() throws Exception {
        StartActivity screen = start(folder.newFolder("sd"));

        click(screen, R.id.button03);
        assertEquals(1, files(MyApp.photoDir).length);
        // The name is eight digits, an underscore and six digits, as MyApp.getFileName builds it.
        assertTrue(files(MyApp.photoDir)[0].matches("\\d{8}_\\d{6}\\.jpg"));

        click(screen, R.id.button04);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Rec_Time).getVisibility());
        assertEquals(R.mipmap.videoen, icon(screen, R.id.button04));
        // Just over two seconds of looper time make the timer read 00:02.
        idle(2100);
        assertEquals("00:02", text(screen, R.id.Rec_Time));
        click(screen, R.id.button04);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Rec_Time).getVisibility());
        assertEquals(R.mipmap.videodis, icon(screen, R.id.button04));
        assertTrue(files(MyApp.videoDir)[0].matches("\\d{8}_\\d{6}\\.avi"));
    }

    @Test
    public void offlinePhotoAndRecordOnlyClick() throws Exception {
        // Offline, both buttons do nothing: no file, no timer.
        StartActivity screen = start(null);
        click(screen, R.id.button03);
        click(screen, R.id.button04);
        assertEquals(0, files(MyApp.photoDir).length);
        assertEquals(0, files(MyApp.videoDir).length);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Rec_Time).getVisibility());
    }

    @Test
    public void theDronesKeysTakeAPhotoAndRecordAndItsSdCardIsFollowed() throws Exception {
        StartActivity screen = start(folder.newFolder("sd"));

        // Pressing 0x10 takes a photo, 0x08 starts a recording and 0 stops it, each acted on
        // before press returns.
        drone.press(0x10);
        assertEquals(1, files(MyApp.photoDir).length);
        drone.press(0x08);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Rec_Time).getVisibility());
        assertEquals(1, files(MyApp.videoDir).length);
        drone.press(0);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.Rec_Time).getVisibility());
        assertTrue(MyApp.bSdCardIn);

        drone.stop();
        // A drone restarted with no SD card keeps the app online, and naInit makes it see that the
        // card is gone.
        drone = Drone.start(null);
        wifination.naInit("");
        assertTrue(MyApp.bDeviceOnline);
        assertFalse(MyApp.bSdCardIn);
    }

    @Test
    public void flipAndVrSetThePictureAndShowTheirIcons() throws Exception {
        StartActivity screen = start(null);
        click(screen, R.id.button09);
        assertTrue(wifination.bFlip);
        assertEquals(R.mipmap.turnround2, icon(screen, R.id.button09));
        click(screen, R.id.button10);
        assertTrue(wifination.b3D);
        assertEquals(R.mipmap.two_screenen, icon(screen, R.id.button10));
        click(screen, R.id.button10);
        assertFalse(wifination.b3D);
        assertEquals(R.mipmap.two_screen, icon(screen, R.id.button10));
    }

    @Test
    public void theControlPacketCarriesEachButtonsFlagUntilTheJoystickIsHidden() throws Exception {
        StartActivity screen = start(folder.newFolder("sd"));
        byte[] packet = packet();
        assertEquals(0x66, packet[0]);
        assertEquals((byte) 0x99, packet[7]);
        // Byte 6 is the XOR of bytes 1 to 5.
        assertEquals(packet[1] ^ packet[2] ^ packet[3] ^ packet[4] ^ packet[5], packet[6]);
        assertEquals(0, flags());

        click(screen, R.id.button18);
        // Each idle between clicks lets a timed flag clear; otherwise the next flag would be ORed
        // onto it.
        assertEquals(0x80, flags());
        idle(200);
        click(screen, R.id.button07);
        assertEquals(0x10, flags());
        // The second click on button07 clears 0x10, so button16 shows 0x01 alone.
        click(screen, R.id.button07);
        click(screen, R.id.button16);
        assertEquals(0x01, flags());
        idle(200);
        assertEquals(0, flags());
        click(screen, R.id.button17);
        assertEquals(0x02, flags());
        idle(200);
        click(screen, R.id.button15);
        assertEquals(0x04, flags());
        // The 0x04 flag needs longer than 200 ms to clear, so this idles 400 ms.
        idle(400);
        assertEquals(0, flags());

        click(screen, R.id.button14);
        // Once the joystick is hidden, no packet is sent during the next 100 ms.
        int sent = drone.packets.size();
        idle(100);
        assertEquals(sent, drone.packets.size());
    }
}
