/*
 * Turns touches on two circular pads into four channel values from 0 to 255 that callers read
 * through the getters. Which half of the view a touch lands in picks its stick, and pointer ids
 * are kept so both thumbs can move at once. Roll and pitch come from the right stick, from
 * accelerometer readings in gravity modes, or from a drawn path that the roll and pitch getters
 * replay over time after the finger lifts. onSizeChanged sets the radius and lays out the six trim
 * squares, and touch, drawing and tilt all scale by that radius.
 */
package com.obrerix.hj_new_wifi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

// The on-screen joystick: the left stick gives yaw and throttle, the right stick roll and pitch
// (or the phone's tilt in gravity mode, or a drawn path in track mode), with a -/+ pair for each trim.
public class MyControl extends View implements SensorEventListener
{
    /**
     * Midpoint of the 0–255 channel range, the rest value for every centred axis.
     */
    private static final int CENTRE = 128;
    private static final int TRIM_STEP = 4;
    /**
     * The replay only advances if getRoll and getPitch are polled regularly, because the segment
     * index is derived from elapsed time at each read.
     */
    private static final int PATH_STEP_MS = 20;     // one path segment is flown per control packet
    private static final float FULL_TILT = 5.0f;     // m/s² of tilt that gives a full stick

    /**
     * Throttle starts at 0, the bottom of its travel, while the other axes start centred.
     */
    private int yaw = CENTRE, throttle = 0, roll = CENTRE, pitch = CENTRE;
    private int tiltRoll = CENTRE, tiltPitch = CENTRE;
    private final int[] trims = {CENTRE, CENTRE, CENTRE};   // yaw, roll, pitch
    private int ctrlMode = 0;
    private boolean trackMode = false;
    private int leftPointer = -1, rightPointer = -1;

    private final List<PointF> path = new ArrayList<>();
    /**
     * -1 means no path is being flown; a positive value is the uptime at which replay began.
     */
    private long pathStart = -1;      // when the drawn path started to be flown: 0 until the first read after the lift

    private float radius;
    private final PointF leftCentre = new PointF(), rightCentre = new PointF();
    private final RectF[] trimRects = new RectF[6];   // yaw -/+, roll -/+, pitch -/+
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SensorManager sensors;

    public MyControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    public int getYaw() { return yaw; }

    public int getThrottle() { return throttle; }

    public int getRoll()
    {
        // This read has a side effect: the first call after the finger lifts stamps the replay
        // start time in pathValue.
        if (pathStart >= 0) return pathValue(true);
        return isGravity() ? tiltRoll : roll;
    }

    public int getPitch()
    {
        if (pathStart >= 0) return pathValue(false);
        return isGravity() ? tiltPitch : pitch;
    }

    public int getYawTrim() { return trims[0]; }

    public int getRollTrim() { return trims[1]; }

    public int getPitchTrim() { return trims[2]; }

    public void setYawTrim(int trim) { trims[0] = trim; invalidate(); }

    public void setRollTrim(int trim) { trims[1] = trim; invalidate(); }

    public void setPitchTrim(int trim) { trims[2] = trim; invalidate(); }

    // 0 sticks, 1 gravity, 2 sticks with height hold, 3 gravity with height hold
    public void setCtrlMode(int mode)
    {
        ctrlMode = mode;
        // In height-hold modes an untouched throttle is moved to centre, so the stick's rest
        // position matches the mode.
        if (mode >= 2 && leftPointer < 0) throttle = CENTRE;
        // Tilt values are reset so a reading from a previous gravity session is not sent before
        // the sensor reports again.
        tiltRoll = tiltPitch = CENTRE;
        if (isGravity())
        {
            sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
        else
        {
            sensors.unregisterListener(this);
        }
    }

    public void setTrackMode(boolean on)
    {
        trackMode = on;
        path.clear();
        pathStart = -1;
        roll = pitch = CENTRE;
        invalidate();
    }

    private boolean isGravity()
    {
        return ctrlMode == 1 || ctrlMode == 3;
    }

    private int axis(float offset)
    {
        // Maps a pixel offset from a pad centre to a channel value, e.g. radius 100 and offset 50
        // give 128 + 64 = 192, and offset -150 gives -64, clamped to 0.
        return Math.max(0, Math.min(255, Math.round(CENTRE + offset / radius * CENTRE)));
    }

    // Steers along the drawn path, one segment a control packet, then rests at the centre
    private int pathValue(boolean across)
    {
        if (pathStart == 0) pathStart = SystemClock.uptimeMillis();
        // e.g. 65 ms after the start, i = 3, so the segment from point 3 to point 4 steers.
        int i = (int) ((SystemClock.uptimeMillis() - pathStart) / PATH_STEP_MS);
        // Past the last segment, the axes rest at centre until setTrackMode clears pathStart.
        if (i >= path.size() - 1) return CENTRE;
        float dx = path.get(i + 1).x - path.get(i).x;
        // Screen y grows downward, so the difference is reversed to make drawing upward give pitch
        // above centre.
        float dy = path.get(i).y - path.get(i + 1).y;
        float length = (float) Math.hypot(dx, dy);
        if (length == 0) return CENTRE;
        // The segment's unit direction is scaled by 127, keeping the result within 1–255, e.g. dx
        // 3 and dy 4 give length 5, roll round(128 + 0.6 × 127) = 204, pitch round(128 + 0.8 ×
        // 127) = 230.
        return Math.round(CENTRE + (across ? dx : dy) / length * (CENTRE - 1));
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // A tilt of FULL_TILT is turned into a full radius of offset so axis can share the stick's
        // scale, e.g. 2.5 on values[1] gives half a radius and roll 192.
        tiltRoll = axis(event.values[1] / FULL_TILT * radius);
        tiltPitch = axis(event.values[0] / FULL_TILT * radius);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Each pad's diameter is at most a quarter of the width and half the height, so both
        // circles fit, centred in their halves.
        radius = Math.min(w / 8f, h / 4f);
        leftCentre.set(w / 4f, h / 2f);
        rightCentre.set(w * 3 / 4f, h / 2f);
        float s = radius / 2;
        float below = h / 2f + radius + s / 2;
        trimRects[0] = new RectF(leftCentre.x - 2 * s, below, leftCentre.x - s, below + s);
        trimRects[1] = new RectF(leftCentre.x + s, below, leftCentre.x + 2 * s, below + s);
        trimRects[2] = new RectF(rightCentre.x - 2 * s, below, rightCentre.x - s, below + s);
        trimRects[3] = new RectF(rightCentre.x + s, below, rightCentre.x + 2 * s, below + s);
        // The pitch trims sit beside the right pad, with the + square above the centre and the -
        // square below it.
        float side = rightCentre.x + radius + s / 2;
        trimRects[4] = new RectF(side, rightCentre.y + s, side + s, rightCentre.y + 2 * s);
        trimRects[5] = new RectF(side, rightCentre.y - 2 * s, side + s, rightCentre.y - s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A tap on a trim square is used up here and never becomes a stick pointer.
                if (pressTrim(event.getX(index), event.getY(index))) break;
                if (event.getX(index) < getWidth() / 2f)
                {
                    leftPointer = id;
                }
                else
                {
                    rightPointer = id;
                    // A new right touch in track mode wipes the old path and stops any replay
                    // before recording the new one.
                    if (trackMode) setTrackMode(true);
                }
                move(event);
                break;
            case MotionEvent.ACTION_MOVE:
                move(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                release(id);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends both sticks, because no single pointer id identifies the lost
                // touches.
                release(leftPointer);
                release(rightPointer);
                break;
        }
        invalidate();
        return true;
    }

    private boolean pressTrim(float x, float y)
    {
        for (int i = 0; i < trimRects.length; i++)
        {
            if (trimRects[i] != null && trimRects[i].contains(x, y))
            {
                int t = i / 2;
                // i / 2 picks the trim and an even index lowers it, e.g. index 5 raises the pitch
                // trim by 4, clamped to 0–255.
                trims[t] = Math.max(0, Math.min(255, trims[t] + (i % 2 == 0 ? -TRIM_STEP : TRIM_STEP)));
                // The posted value is 0 when the trim lands back on centre and 1 otherwise,
                // letting the subscriber play a different sound at centre.
                EventBus.getDefault().post(trims[t] == CENTRE ? 0 : 1, "PlayBtnMusic");
                return true;
            }
        }
        return false;
    }

    private void move(MotionEvent event)
    {
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            int id = event.getPointerId(i);
            float x = event.getX(i), y = event.getY(i);
            if (id == leftPointer)
            {
                yaw = axis(x - leftCentre.x);
                throttle = axis(leftCentre.y - y);
            }
            else if (id == rightPointer && trackMode)
            {
                path.add(new PointF(x, y));
            }
            else if (id == rightPointer)
            {
                roll = axis(x - rightCentre.x);
                pitch = axis(rightCentre.y - y);
            }
        }
    }

    private void release(int id)
    {
        if (id < 0) return;
        if (id == leftPointer)
        {
            leftPointer = -1;
            yaw = CENTRE;
            // Outside height-hold modes the throttle stays where the finger left it.
            if (ctrlMode >= 2) throttle = CENTRE;
        }
        if (id == rightPointer)
        {
            rightPointer = -1;
            roll = pitch = CENTRE;
            // A path needs at least two points to make a segment; setting 0 arms the replay for
            // the next read.
            if (trackMode && path.size() > 1) pathStart = 0;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The accelerometer listener is dropped when the view leaves the window, whatever the
        // control mode.
        sensors.unregisterListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(leftCentre.x, leftCentre.y, radius, paint);
        canvas.drawCircle(rightCentre.x, rightCentre.y, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        // The knobs show the stick fields, not tilt or path values; 256 minus the value flips the
        // axis so a higher value draws higher on screen.
        canvas.drawCircle(knob(leftCentre.x, yaw), knob(leftCentre.y, 256 - throttle), radius / 4, paint);
        canvas.drawCircle(knob(rightCentre.x, roll), knob(rightCentre.y, 256 - pitch), radius / 4, paint);
        paint.setTextSize(radius / 3);
        for (int i = 0; i < trimRects.length; i++)
        {
            if (trimRects[i] == null) continue;
            canvas.drawText(i % 2 == 0 ? "-" : "+", trimRects[i].centerX(), trimRects[i].centerY(), paint);
        }
        for (int i = 1; i < path.size(); i++)
        {
            canvas.drawLine(path.get(i - 1).x, path.get(i - 1).y, path.get(i).x, path.get(i).y, paint);
        }
    }

    private float knob(float centre, int value)
    {
        // Inverse of axis, e.g. 255 draws about 0.99 of a radius from the centre and 0 draws a
        // full radius on the other side.
        return centre + (value - CENTRE) * radius / CENTRE;
    }
}
