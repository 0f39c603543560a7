/*
 * Touches MyControl at points set from its size and checks the four stick bytes of the packets the
 * drone receives. The left stick sets throttle and yaw and the right stick roll and pitch, around
 * centres at a quarter and three quarters of the width. Further cases cover a trim press saved
 * through MyApp, tilt steering while button20 is held and a path drawn in track mode.
 */
package com.obrerix.hj_new_wifi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.obrerix.hj_new_wifi_720P_new.R;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

// The joystick (MyControl) as StartActivity reads it into the packet that the drone receives
public class JoystickTest extends AppRun {
    private StartActivity screen;
    private MyControl control;
    private float width, height, radius;

    private void startOnline() throws Exception {
        screen = start(folder.newFolder("sd"));
        control = (MyControl) screen.findViewById(R.id.myCtrol);
        width = control.getWidth();
        height = control.getHeight();
        // Touches are offset by this radius from each stick's centre.
        radius = Math.min(width / 8, height / 4);
    }

    // roll, pitch, throttle and yaw of the last packet
    private List<Integer> sticks() {
        byte[] packet = packet();
        return asList(packet[1] & 0xff, packet[2] & 0xff, packet[3] & 0xff, packet[4] & 0xff);
    }

    @Test
    public void theSticksMoveThePacketAndSpringBackButTheThrottleStays() throws Exception {
        startOnline();
        // Roll, pitch and yaw start at 128 and throttle at 0.
        assertEquals(asList(128, 128, 0, 128), sticks());

        touch(control, MotionEvent.ACTION_DOWN, width / 4 + radius, height / 2 - radius);
        // One radius up and right on the left stick gives full throttle and yaw 219.
        assertEquals(asList(128, 128, 255, 219), sticks());
        touch(control, MotionEvent.ACTION_UP, width / 4 + radius, height / 2 - radius);
        // On release yaw returns to 128 but throttle keeps 255.
        assertEquals(asList(128, 128, 255, 128), sticks());

        touch(control, MotionEvent.ACTION_DOWN, width * 3 / 4 - radius, height / 2 + radius);
        // One radius down and left on the right stick gives roll and pitch 52; while the stick is
        // still held, button06 drives both to 0.
        assertEquals(asList(52, 52, 255, 128), sticks());
        click(screen, R.id.button06);
        assertEquals(asList(0, 0, 255, 128), sticks());
        touch(control, MotionEvent.ACTION_UP, width * 3 / 4 - radius, height / 2 + radius);
        assertEquals(asList(128, 128, 255, 128), sticks());
    }

    @Test
    public void aTrimPressMovesItsValueAndIsSavedWithAutoSaveOn() throws Exception {
        startOnline();
        MyApp.autoSave = true;
        // The roll-trim plus key sits three quarters of a radius right of and one and a half radii
        // below the right stick's centre.
        float plusX = width * 3 / 4 + radius * 3 / 4;
        float plusY = height / 2 + radius * 3 / 2;

        touch(control, MotionEvent.ACTION_DOWN, plusX, plusY);
        touch(control, MotionEvent.ACTION_UP, plusX, plusY);
        // One press moves roll trim from 128 to 132.
        assertEquals(132, (int) sticks().get(0));

        MyApp.nSavedRollTrim = 128;
        // Clearing the field and running onCreate again reloads it from preferences, proving the
        // press wrote 132 there.
        app.onCreate();
        assertEquals(132, MyApp.nSavedRollTrim);
    }

    @Test
    public void holdingButton20LetsTheTiltSteerRollAndPitch() throws Exception {
        startOnline();
        SensorManager sensors = (SensorManager) control.getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must be added to the SensorManager before button20 registers a
        // listener on it.
        shadowOf(sensors).addSensor(accelerometer);
        View button20 = screen.findViewById(R.id.button20);

        touch(button20, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {5, 5, 0}).setTimestamp(1).build());
        // A tilt of 5 on x and y gives roll and pitch 204; releasing the button returns both to
        // 128.
        assertEquals(asList(204, 204), sticks().subList(0, 2));
        touch(button20, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(asList(128, 128), sticks().subList(0, 2));
    }

    @Test
    public void aPathDrawnInTrackModeSteersRollAndPitchThenTheyRest() throws Exception {
        startOnline();
        click(screen, R.id.button08);
        assertEquals(R.mipmap.track_control_modeen, icon(screen, R.id.button08));
        for (int id : new int[] {R.id.button10, R.id.button11, R.id.button12, R.id.button14}) {
            // Track mode disables these four buttons until button08 is clicked again.
            assertFalse(screen.findViewById(id).isEnabled());
        }

        float x = width * 3 / 4, y = height / 2;
        touch(control, MotionEvent.ACTION_DOWN, x, y);
        touch(control, MotionEvent.ACTION_MOVE, x + radius, y);
        touch(control, MotionEvent.ACTION_MOVE, x + radius, y - radius);
        // While the path is drawn, roll and pitch stay at 128.
        assertEquals(asList(128, 128), sticks().subList(0, 2));
        int drawn = drone.packets.size();
        touch(control, MotionEvent.ACTION_UP, x + radius, y - radius);
        idle(200);
        List<String> flown = new ArrayList<>();
        for (byte[] packet : drone.packets.subList(drawn, drone.packets.size())) {
            String sticks = (packet[1] & 0xff) + "," + (packet[2] & 0xff);
            // Repeated values are collapsed so that only each change in roll and pitch is kept.
            if (flown.isEmpty() || !flown.get(flown.size() - 1).equals(sticks)) {
                flown.add(sticks);
            }
        }
        // The path is flown in drawing order: right first as roll 204, then up as pitch 204, then
        // both rest at 128.
        assertEquals(asList("204,128", "128,204", "128,128"), flown);

        click(screen, R.id.button08);
        assertTrue(screen.findViewById(R.id.button10).isEnabled());
    }
}
