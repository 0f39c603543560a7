// Stand-in for the drone maker's native SDK (com.obrerix.wifination), written from this app's calls.
// It talks to the stand-in Drone beside it and reports the drone's state as the SDK does, by posting
// "SDStatus_Changed" (1 online, 2 recording, 4 SD card in, and the drone's own keys); the picture
// itself is a renderer's and is not rebuilt: photos and recordings hold a blank frame.
package com.obrerix.wifination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import org.simple.eventbus.EventBus;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class wifination {
    private static final int RECORDING = 2;

    // The picture's settings, as the renderer would take them
    public static boolean bFlip, b3D, bPlaying;
    public static int nIcType, nBackground;

    private static Drone drone;
    private static int sessionId;
    private static String recordPath;
    private static long recordStart;

    // Connects to the drone, if one is in reach, and reports its state
    public static int naInit(String url) {
        drone = Drone.running;
        if (drone == null) {
            return -1;
        }
        sessionId = drone.connect();
        reportStatus();
        return 0;
    }

    static void reportStatus() {
        Drone d = drone;
        if (d == null) {
            return;
        }
        int status = d.status() | (recordPath != null ? RECORDING : 0);
        EventBus.getDefault().post(status, "SDStatus_Changed");
    }

    public static void naPlay() {
        bPlaying = true;
    }

    public static void naStop() {
        bPlaying = false;
    }

    public static void naSetIcType(int type) {
        nIcType = type;
    }

    public static void naSetFlip(boolean flip) {
        bFlip = flip;
    }

    public static void naSet3D(boolean vr) {
        b3D = vr;
    }

    public static void F_AdjBackGround(Context context, int resId) {
        nBackground = resId;
    }

    public static int naGetSessionId() {
        return sessionId;
    }

    public static void naSentCmd(byte[] cmd, int length) {
        Drone d = drone;
        if (d != null) {
            d.receive(Arrays.copyOf(cmd, length));
        }
    }

    public static int naSnapPhoto(String path, int target) {
        return drone != null && writeFrame(path) ? 0 : -1;
    }

    public static int naStartRecord(String path, int target) {
        if (drone == null || recordPath != null || !writeFrame(path)) {
            return -1;
        }
        recordPath = path;
        recordStart = SystemClock.uptimeMillis();
        reportStatus();
        return 0;
    }

    public static int naGetRecordTime() {
        return recordPath == null ? 0 : (int) (SystemClock.uptimeMillis() - recordStart);
    }

    public static void naStopRecord_All() {
        if (recordPath != null) {
            recordPath = null;
            reportStatus();
        }
    }

    // The drone's SD-card files come as "GetFiles" events: "---start", one path a file, "---end"
    public static void naGetPhotoDir() {
        getFiles(".jpg", ".png");
    }

    public static void naGetVideoDir() {
        getFiles(".avi", ".mov");
    }

    private static void getFiles(String... extensions) {
        Drone d = drone;
        if (d == null) {
            return;
        }
        EventBus.getDefault().post("---start", "GetFiles");
        for (String path : d.files(extensions)) {
            EventBus.getDefault().post(path, "GetFiles");
        }
        EventBus.getDefault().post("---end", "GetFiles");
    }

    // A JPEG of the camera's current frame
    private static boolean writeFrame(String path) {
        Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
