/*
 * Holds the app-wide state as static fields that any screen reads and writes: user settings, live
 * device flags and the phone's photo and video folders. On Application start, onCreate records the
 * instance and context, loads each setting from the private "settings" preferences and creates the
 * folders. prefs, initStorage and audio all go through instance or context, so they need onCreate
 * to have run first. saveSettings and saveLanguage write the settings back. The remaining helpers
 * build time-stamped file paths and play click, key-press and shutter sounds.
 */
package com.obrerix.hj_new_wifi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaActionSound;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyApp extends Application
{
    /**
     * Set only in onCreate; before that, prefs and initStorage dereference null and throw
     * NullPointerException.
     */
    private static MyApp instance;
    private static Context context;
    private static MediaActionSound shutterSound;

    // Settings, kept in SharedPreferences
    public static boolean rightMode = false;
    public static boolean p720Mode = false;
    public static boolean autoSave = false;
    public static boolean resetEnabled = false;
    public static int brightness = 128;
    public static int contrast = 128;
    public static int saturation = 128;
    public static int nSavedYawTrim = 128;
    public static int nSavedRollTrim = 128;
    public static int nSavedPitchTrim = 128;
    public static int nLanguage = 0;   // 0: English, 1: Chinese

    // Device state
    public static boolean bDeviceOnline = false;
    public static boolean bSdCardIn = false;
    public static int nYawTrim = 128;
    public static int nRollTrim = 128;
    public static int nPitchTrim = 128;
    public static int nBrowseType = 0;
    public static int currentPage = 0;
    public static int browseMode = 0;  // 0: phone photos, 1: phone videos, 2: drone photos, 3: drone videos
    public static boolean autoRotate = false;
    public static boolean bAltControl = false;
    public static boolean bShowRecTime = false;
    public static boolean bInitFlag = false;
    public static int nConnectType = 3;
    public static int deviceType = 3;
    public static String filePrefix = "SD";
    private static int icType = -1;

    // Storage
    public static String photoDir;
    public static String videoDir;
    public static String rootPath;
    public static String dayPath;

    public static MyApp getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        context = this;
        // Each key and default read here matches what saveSettings writes, so a saved value comes
        // back unchanged on the next start; "language" is written only by saveLanguage.
        SharedPreferences p = prefs();
        rightMode = p.getBoolean("rightMode", false);
        p720Mode = p.getBoolean("p720Mode", false);
        autoSave = p.getBoolean("autoSave", false);
        resetEnabled = p.getBoolean("resetEnabled", false);
        brightness = p.getInt("brightness", 128);
        contrast = p.getInt("contrast", 128);
        saturation = p.getInt("saturation", 128);
        nSavedYawTrim = p.getInt("yawTrim", 128);
        nSavedRollTrim = p.getInt("rollTrim", 128);
        nSavedPitchTrim = p.getInt("pitchTrim", 128);
        nLanguage = p.getInt("language", 0);
        // Runs last because it needs instance for the package name.
        initStorage();
    }

    private static SharedPreferences prefs()
    {
        return instance.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void saveSettings()
    {
        // With auto-save off, values changed in memory are not written, so the next start reloads
        // whatever was stored before, with autoSave itself stored as false.
        if (!autoSave)
        {
            // While auto-save is off, only the switch itself is saved
            prefs().edit().putBoolean("autoSave", false).apply();
            return;
        }
        prefs().edit()
                .putBoolean("rightMode", rightMode)
                .putBoolean("p720Mode", p720Mode)
                .putBoolean("autoSave", autoSave)
                .putBoolean("resetEnabled", resetEnabled)
                .putInt("brightness", brightness)
                .putInt("contrast", contrast)
                .putInt("saturation", saturation)
                .putInt("yawTrim", nSavedYawTrim)
                .putInt("rollTrim", nSavedRollTrim)
                .putInt("pitchTrim", nSavedPitchTrim)
                .apply();
    }

    public static void saveLanguage(int language)
    {
        prefs().edit().putInt("language", language).apply();
    }

    public String getLocale()
    {
        // Reads the stored value rather than nLanguage, so a choice counts here only once
        // saveLanguage has written it.
        return prefs().getInt("language", 0) == 1 ? "zh" : "en";
    }

    public static void setContext(Context c)
    {
        context = c;
    }

    public static int getIcType()
    {
        return icType;
    }

    public static void initStorage()
    {
        // Both folders sit under the external storage path plus the package name; mkdirs leaves
        // existing folders as they are.
        String base = DisplayUtils.getExternalStoragePath() + "/" + instance.getPackageName();
        photoDir = base + "/Photo";
        videoDir = base + "/Video";
        new File(photoDir).mkdirs();
        new File(videoDir).mkdirs();
        rootPath = photoDir;
        dayPath = videoDir;
    }

    // A new file in the phone's video or photo folder, named after the time it is taken
    public static String getFileName(boolean video, boolean phone)
    {
        String dir = video ? videoDir : photoDir;
        String ext = video ? ".avi" : ".jpg";
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String path = dir + "/" + name + ext;
        // Appends a counter until the name is free, so if NAME.jpg exists the result is
        // NAME_1.jpg, then NAME_2.jpg, and so on.
        for (int i = 1; new File(path).exists(); i++)
        {
            path = dir + "/" + name + "_" + i + ext;
        }
        return path;
    }

    public static void playClickSound()
    {
        audio().playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public static void playPressSound()
    {
        audio().playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
    }

    public static void playShutterSound()
    {
        // Created on first use and reused for every later shutter sound.
        if (shutterSound == null)
        {
            shutterSound = new MediaActionSound();
        }
        shutterSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    private static AudioManager audio()
    {
        // Uses whatever context setContext last stored, which is the Application until a screen
        // replaces it.
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
